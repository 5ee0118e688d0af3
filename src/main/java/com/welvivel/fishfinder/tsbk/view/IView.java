/*
 * Abstract contract for a screen: loadView builds it into a parent RelativeLayout, onUpdateView
 * refreshes its data, and mViewChangeEvent holds the IWindowEvent callback for asking to switch
 * views or exit the app.
 */
package com.welvivel.fishfinder.tsbk.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 视图接口定义，主要视图接入的方法定义及说明
 * ClassName:IView
 */
public abstract class IView {
	public IWindowEvent mViewChangeEvent;

	/**
	 * 加载界面框架
	 *
	 * @param layout 父布局对象
	 */
	public abstract void loadView(RelativeLayout layout);

	/**
	 * 更新数据接口
	 */
	public abstract void onUpdateView();

	public abstract void setViewChangeEvent(IWindowEvent event);

	/**
	 * 触摸事件处理
	 */
	public abstract boolean onTouch(View view, MotionEvent event);

	/**
	 * 按钮显示控制接口
	 */
	public abstract void onShowViewBtn(int nPos);

	/**
	 * 退出操作
	 */
	public abstract void exit();

	/**
	 * 卸载视图
	 */
	public abstract void unload();
}

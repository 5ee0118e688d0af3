package com.welvivel.fishfinder.tsbk.view;

import com.welvivel.fishfinder.tsbk.enums.EViewType;

/**
 * 界面事件回调接口
 * ClassName:IWindowEvent
 */
public interface IWindowEvent {
	/**
	 * 视图切换事件
	 * 
	 * @param vType 指定视图类型
	 */
	public void onViewChang(EViewType vType);

	/**
	 * 退出APP事件
	 */
	public void onExitApp();
}

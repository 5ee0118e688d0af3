/*
 * Draws a horizontal seek bar: a grey track, a blue filled part up to the thumb, the thumb image,
 * and a label showing sText if set, otherwise the progress plus sUnit. The thumb x nX and
 * nProgress are tied by nProgress = nX / (nWidth - nThumbLen) * nMaxValue. Dragging moves the
 * thumb by the finger's delta, calling onProgressChanged on each accepted step and
 * onStopTrackingTouch on release; onStartTrackingTouch is never called here. Width comes from
 * onLayout, so setProgress before layout is deferred to the next draw.
 */
package com.welvivel.fishfinder.tsbk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;

/**
 * SeekBar控件封装
 */
public class PSeekBar extends View {
	private int nWidth;// 控件宽度
	private int nHeight;// 控件高度
	private Bitmap mThumb;// 拖动块图片对象
	private Paint mPPaint;// 画笔
	private Paint mBPaint;// 画笔
	private Paint mTextPaint;// 画笔
	private int nProgress;// 当前进度
	private String sUnit = "";// 单位后缀
	private String sText = null;// 显示文字
	private boolean bEnable = true;// 控件可用
	private boolean bClick;// 是否在拖动块上点击了

	private float nClickX;
	private float nClickY;// 点击坐标点
	private int nMinX;// 拖动区间初始点
	private int nMaxX;// 拖动区间终结点
	private float nMaxValue;// 拖动区间刻度数
	private float nX;// 拖动块坐标X
	/**
	 * Track length usable by the thumb, set in onLayout as width minus thumb width; used only for
	 * the drag threshold.
	 */
	private float nMoveLen = 0;// 拖动块区间像素长度

	/** 拖动块占位长度 */
	private int nThumbLen;
	/**
	 * True once a drag has moved past the threshold; only then does release report
	 * onStopTrackingTouch.
	 */
	private boolean bUpdate = false;
	private OnSeekBarChangeListener mListener;// 监听器
	/**
	 * Set when setProgress runs before layout, so draw converts nProgress to nX once the width is
	 * known.
	 */
	private boolean bProgressChange;

	public PSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PSeekBar(Context context) {
		super(context);
		init();
	}

	public interface OnSeekBarChangeListener {
		/**
		 * 在拖动过程中回调
		 * 
		 * @param seekBar 监听的seekBar对象
		 * @param progress 当前进度
		 */
		public void onProgressChanged(PSeekBar seekBar, int progress);

		/**
		 * 开始拖动回调
		 * 
		 * @param seekBar 进度条对象
		 */
		public void onStartTrackingTouch(PSeekBar seekBar);

		/**
		 * 停止拖动回调
		 * 
		 * @param seekBar 进度条对象
		 * @param progress 当前进度
		 */
		public void onStopTrackingTouch(PSeekBar seekBar, int progress);
	}

	public void setMaxValue(int maxValue) {
		nMaxValue = maxValue;
	}

	private void init() {
		Resources res = getResources();
		mThumb = BitmapFactory.decodeResource(res, R.drawable.seekbar_thumb);
		float nTextSize;

		mPPaint = new Paint();
		mBPaint = new Paint();
		mTextPaint = new Paint();

		mPPaint.setAntiAlias(true); // 设置画笔的锯齿效果
		mPPaint.setStyle(Paint.Style.FILL);
		mPPaint.setStrokeWidth(8);
		mPPaint.setColor(Color.argb(0xff, 0x0d, 0xad, 0xde));
		mPPaint.setStrokeCap(Paint.Cap.ROUND);
		mBPaint.setAntiAlias(true); // 设置画笔的锯齿效果
		mBPaint.setStyle(Paint.Style.FILL);
		mBPaint.setStrokeWidth(8);
		mBPaint.setColor(Color.argb(0xff, 0xe9, 0xe8, 0xee));
		mBPaint.setStrokeCap(Paint.Cap.ROUND);

		nTextSize = ContextUtil.getFontSize();

		if (nTextSize == 0.0)
			nTextSize = 36;

		mTextPaint.setAntiAlias(true); // 设置画笔的锯齿效果
		mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mTextPaint.setTextSize(nTextSize);
		mTextPaint.setColor(Color.argb(0xff, 0x95, 0x95, 0x95));

		if (mThumb != null)
			nThumbLen = mThumb.getWidth();

		bEnable = true;
	}

	public void setTextColor(int nColor) {
		mTextPaint.setColor(nColor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!bEnable)
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 点击事件
			float x = event.getX();
			float y = event.getY();
			nClickX = x;
			nClickY = y;
			// The thumb is not hit-tested: a press anywhere on the view starts a drag.
			bClick = true;// 拖动块可以点击任意位置
			bUpdate = false;

			break;

		case MotionEvent.ACTION_MOVE:// 移动事件
			if (bClick) {
				x = event.getX() - nClickX;
				// One value step in pixels, capped at 8: a 400 px track with nMaxValue 100 gives
				// 4. Smaller moves are ignored without resetting nClickX, so slow drags add up
				// until they pass it.
				float nThreshold = nMoveLen / nMaxValue;// 移动阈值

				if (nThreshold > 8)
					nThreshold = 8;

				if (Math.abs(x) < nThreshold)
					break;

				nClickX = event.getX();
				nClickY = event.getY();
				bUpdate = true;

				// Without a listener the drag point still advances but the thumb stays put.
				if (mListener != null) {
					nX += x;// 需要移动的长度

					if (nX < 0)
						nX = 0;
					else if (nX + nThumbLen > nWidth)
						nX = nWidth - nThumbLen;

					// Example: nWidth 500, nThumbLen 50, nX 225 and nMaxValue 100 give 225 / 450 *
					// 100 = 50.
					nProgress = (int) ((nX / (nWidth - nThumbLen)) * nMaxValue);
					mListener.onProgressChanged(this, nProgress);
					invalidate();
				}
			}

			break;

		case MotionEvent.ACTION_UP:// 拿起事件
		case MotionEvent.ACTION_CANCEL:// 取消点击事件
		case MotionEvent.ACTION_OUTSIDE:
			if (mListener != null && bClick) {
				bClick = false;// 点击事件结束

				if (bUpdate) {
					bUpdate = false;
					nProgress = (int) ((nX / (nWidth - nThumbLen)) * nMaxValue);
					mListener.onStopTrackingTouch(this, nProgress);
				}
			}

			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Nothing is drawn until onLayout has given a positive width.
		if (nMaxX > nMinX) {
			if (mThumb == null)
				return;

			if (bProgressChange) {
				bProgressChange = false;
				nX = nProgress / nMaxValue * (nWidth - nThumbLen);
			}

			int y = nHeight / 2;// 一半高度
			// Insetting the track by half a thumb makes both the track ends and the filled line
			// end at thumb centres, since the thumb is drawn from nX.
			int thumbPadding = nThumbLen / 2;// 滑竿左右增加的间隔

			// 底部的线
			canvas.drawLine(thumbPadding, y, nWidth - thumbPadding, y, mBPaint);

			// 填充无背景线
			if (nX > 0) {
				canvas.drawLine(thumbPadding, y, nX + thumbPadding, y, mPPaint);
			}

			// 拖动块
			int top = (nHeight - mThumb.getHeight()) / 2;// 按钮上下边距

			canvas.drawBitmap(mThumb, nX, top, null);

			// 绘制文本
			String text;

			if (sText != null)
				text = sText;
			else
				text = nProgress + sUnit;

			float len = mTextPaint.measureText(text);
			float w = nWidth;// 控件宽度
			float ty = nHeight / 2 - 12;// 文字高度偏移

			float tx = nWidth / 2 - 10;// 中间位置

			// Past the middle the label starts at nX / 2; otherwise at (nX + nWidth - len) / 2,
			// e.g. nWidth 500, nX 100, len 60 gives 270.
			if (nX > tx) {
				tx = nX / 2;
			} else {
				tx = nThumbLen / 2 + nX + (w - nX - nThumbLen - len) / 2;
			}

			canvas.drawText(text, tx, ty, mTextPaint);
		}
	}

	/**
	 * 布局改变
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		nWidth = right - left;
		nHeight = bottom - top;
		nMinX = 0;
		nMaxX = nWidth;
		nMoveLen = nMaxX - mThumb.getWidth();
	}

	/**
	 * @param progress 进度参数
	 * @see #getProgress
	 */
	public void setProgress(int progress) {
		nProgress = progress;

		if (nMaxX > nMinX) {
			nX = nProgress / nMaxValue * (nWidth - nThumbLen);
			invalidate();
		} else {
			bProgressChange = true;
		}
	}

	/**
	 * 获取进度
	 * 
	 * @return 当前进度
	 * @see #setProgress
	 */
	public int getProgress() {
		return nProgress;
	}

	/**
	 * 显示参数单位
	 * 
	 * @param sS 单位
	 */
	public void showUnit(String sS) {
		// Null, empty or unchanged input is ignored, so a unit once set cannot be cleared.
		if (sS == null || sS.equals("") || sS.equals(sUnit)) {
			return;
		}

		sUnit = sS;
		invalidate();
	}

	/**
	 * 显示文字
	 * 
	 * @param sS 文字
	 */
	public void showText(String sS) {
		// For the same reason a shown text, once set, replaces the progress label for good.
		if (sS == null || sS.equals("") || sS.equals(sText)) {
			return;
		}

		sText = sS;
		invalidate();
	}

	@Override
	public void setEnabled(boolean enable) {
		// Only blocks touch handling; View's own enabled state is left unchanged.
		bEnable = enable;
	}

	/**
	 * 设置监听
	 * 
	 * @param l 监听器
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
	}
}

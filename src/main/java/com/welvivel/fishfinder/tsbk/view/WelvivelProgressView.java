/*
 * Animates a three-tile busy indicator: one tile shows the red image and the rest blue. Each draw
 * schedules a message 400 ms later that moves the red tile one place right, wrapping from the
 * third to the first, and redraws.
 */
package com.welvivel.fishfinder.tsbk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welvivel.fishfinder.tsbk.R;

public class WelvivelProgressView extends View {
	private Bitmap mBlueBitmap;
	private Bitmap mRedBitmap;

	/**
	 * Index 0 to 2 of the tile drawn red.
	 */
	private int nRedIndex = 0;
	private static final int PROGRESS = 1;// 更新UI消息
	private static final int nHPadding = 50;// 相邻两个图片之间的间隔

	public WelvivelProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public WelvivelProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WelvivelProgressView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		Resources res = getResources();
		mBlueBitmap = BitmapFactory.decodeResource(res, R.drawable.rect_blue);
		mRedBitmap = BitmapFactory.decodeResource(res, R.drawable.rect_red);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mBlueBitmap == null)
			return;

		int w = canvas.getWidth();
		int bitmapW = mBlueBitmap.getWidth();
		int bitmapH = mBlueBitmap.getHeight();
		// Centres a row of three tiles and two gaps of 50: width 600 and 100 px tiles give 100, so
		// tiles start at 100, 250 and 400.
		int nX = (w - bitmapW * 3 - 100) / 2;// 三个图片的起始X
		// The top edge is offset by half a tile height rather than centred in the view.
		int nY = bitmapH / 2;// 三个图片的起始Y

		Bitmap bitmap = getBitmap(0);
		canvas.drawBitmap(bitmap, nX, nY, null);

		nX += bitmapW + nHPadding;
		bitmap = getBitmap(1);
		canvas.drawBitmap(bitmap, nX, nY, null);

		nX += bitmapW + nHPadding;
		bitmap = getBitmap(2);
		canvas.drawBitmap(bitmap, nX, nY, null);

		// Every draw schedules the next step, and each step invalidates the view, so the animation
		// keeps running while the view is drawn. A pending step is replaced, so other redraws do
		// not speed it up.
		mHandler.removeMessages(PROGRESS);
		mHandler.sendEmptyMessageDelayed(PROGRESS, 400);

		Log.d("WelvivelProgressView", "onDraw ...");
	}

	public Bitmap getBitmap(int index) {
		if (index == nRedIndex)
			return mRedBitmap;
		else
			return mBlueBitmap;
	}

	/**
	 * A Handler built with no Looper uses the creating thread's, here the thread that builds the
	 * view, so handleMessage can call invalidate.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			nRedIndex++;

			if (nRedIndex > 2)
				nRedIndex = 0;

			invalidate();
		}
	};
}

/*
 * Replaces normal text drawing with a row of per-character images from NumImgMg. The native
 * SONAR_CHART_MODE option picks day images for values 1 and 3 and night images otherwise.
 * super.onDraw is not called, so only the images appear. A set alarm_color first fills a rectangle
 * behind the digits.
 */
package com.welvivel.fishfinder.tsbk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.tools.NumImgMg;

/**
 * 封装TextView 显示数字时显示自定义图片样式
 */
public class BorderTextView extends AppCompatTextView {
	private Paint mPaint;
	public int size_type = 0;
	/**
	 * -1 means no alarm background; since opaque white is also -1 as an int, white cannot be used
	 * as the alarm colour.
	 */
	public int alarm_color = -1;

	public BorderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BorderTextView(Context context) {
		super(context);
		init();
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params){
		super.setLayoutParams(params);
	}

	public void init() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			String text = getText().toString();
			int itemId = NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.SONAR_CHART_MODE, 0);

			if (text != null) {
				double nX = 0;

				if (alarm_color != -1) {
					boolean isDay = false;

					if (itemId == 1
							|| itemId == 3)
						isDay = true;

					Bitmap bitmap = NumImgMg.getOb().numToBitmap("0", !isDay);
					// The rectangle is sized from the "0" image: with a 40 px wide image and 4
					// characters, w = 40 * 4 * 0.8 - 10 = 118.
					int w = (int) (bitmap.getWidth() * text.length() * 0.8) - 10, h = bitmap
							.getHeight() - 10;
					final Rect r = new Rect(0, 0, w, h);

					if (mPaint == null) {
						mPaint = new Paint();
						mPaint.setAntiAlias(true); // 设置画笔的锯齿效果
						mPaint.setStyle(Paint.Style.FILL);
					}

					mPaint.setColor(alarm_color);
					canvas.drawRect(r, mPaint);
				}

				for (int i = 0; i < text.length(); i++) {
					String str = text.substring(i, i + 1);
					boolean isDay = false;

					if (itemId == 1
							|| itemId == 3)
						isDay = true;

					Bitmap bitMap = NumImgMg.getOb().numToBitmap(str, !isDay);

					// A character with no image is skipped and does not advance nX.
					if (bitMap != null) {
						if (size_type == 0) {
							canvas.drawBitmap(bitMap, (int) (nX), 0, null);
							nX += bitMap.getWidth();
						} else {
							Rect rect0 = new Rect((int) nX, 0, (int) (nX
									+ bitMap.getWidth() * 0.8),
									(int) (bitMap.getHeight() * 0.8));
							canvas.drawBitmap(bitMap, null, rect0, null);
							nX += (int) (bitMap.getWidth() * 0.8);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

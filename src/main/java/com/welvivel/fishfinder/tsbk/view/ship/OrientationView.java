/*
 * Draws a compass dial. On every draw, a bitmap is rotated about the canvas center by the heading
 * angle read from FishService's ship info, and four direction labels are drawn upright around it.
 * Label strings come from the Resources held by LanguageMg. A callback registered in init
 * refreshes those strings and redraws when the language changes.
 */
package com.welvivel.fishfinder.tsbk.view.ship;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;

public class OrientationView extends View {
	private static final String TAG = "OrientationView";
	private Paint mPaint;
	private Bitmap mOriBitmap;
	private int nWidth;
	private int nHeight;
	private static final int nPadding = 10;
	private Resources re;
	/**
	 * Swaps in the new language resources before invalidating, so the next draw shows the labels
	 * in the new language.
	 */
	LanguageMg.ILanguageCall call = new LanguageMg.ILanguageCall() {
		
		@Override
		public void onLanguage(int nLanguage) {
			re = LanguageMg.getOb().getResources();
			invalidate();
		}
	};
	public OrientationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public OrientationView(Context context) {
		super(context);
		init();
	}

	private void init() {
	    re = LanguageMg.getOb().getResources();
		mOriBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dir_control);
		nWidth = mOriBitmap.getWidth();
		nHeight = mOriBitmap.getHeight();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Labels use half of the app-wide font size.
		float fSize = ContextUtil.getFontSize() / 2.0f;
		mPaint.setTextSize(fSize);
		LanguageMg.getOb().setILanCall(call );
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int nRW = canvas.getWidth();//是获取画布宽度的标尺
		int nRH = canvas.getHeight();//高度
		
		int left = (nRW - nWidth) / 2;
		int top = (nRH - nHeight) / 2;
		// Only the bitmap is drawn between save and restore, so the rotation never reaches the
		// labels and they stay upright.
		canvas.save();//save方法后的代码阐述的是需要旋转的布局
		float angle = (float) FishService.getOb().mShipInfo.nCompass;
		float x = nRW / 2;
		int y = nRH / 2;

		canvas.rotate(angle, x, y);//以画布中心为参考点进行旋转
		canvas.drawBitmap(mOriBitmap, left, top, null);// 绘制旋转图
		canvas.restore();//restore方法后的代码阐述的是不需要旋转的布局
		
		// drawText takes a baseline y, so 15 px below the dial's top edge puts the north label
		// just inside the top.
		int pY = top + 15;//以矩阵的上边缘为基准线，绘制并确定北字的标尺
		mPaint.setColor(Color.RED);
		String str = re.getString(R.string.north);
		canvas.drawText(str, x, pY, mPaint);//绘制北字位置，并指向0度

		
		int nyOff = 5;
		// Baseline 5 px above the dial's bottom edge; e.g. canvas height 300 and bitmap height 200
		// give 250 - 5 = 245.
		int nRY = (nRH + nHeight) / 2 - nyOff;
		mPaint.setColor(Color.argb(150, 0, 0, 0));
		str = re.getString(R.string.south);
		canvas.drawText(str, x, nRY, mPaint);//绘制南字位置，并指向180度

		
		
		// West and east sit 10 px inside the dial's left and right edges, with their baseline 10
		// px below the center.
		int px = (nRW - nWidth) / 2 + nPadding;
		str = re.getString(R.string.west);//以矩阵的左边缘为基准线，绘制并确定西字的标尺，
		canvas.drawText(str, px, y + nPadding, mPaint);
		int nLx = (nRW + nWidth) / 2 - nPadding;//以矩阵的右边缘为基准线，绘制并确定东字的标尺
		str = re.getString(R.string.east);
		canvas.drawText(str, nLx, y + nPadding, mPaint);
		
		
	}



}

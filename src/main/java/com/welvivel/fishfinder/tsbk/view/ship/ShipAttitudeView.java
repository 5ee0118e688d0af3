/*
 * Draws an attitude gauge. A translucent gray disc is sized from a bitmap's width, a green
 * segment's position and size follow the stored roll and pitch, and fixed white reference lines
 * and a red center dot sit on top. setValue only stores the two values, so they appear on the next
 * onDraw.
 */
package com.welvivel.fishfinder.tsbk.view.ship;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welvivel.fishfinder.tsbk.R;

public class ShipAttitudeView extends View {
	private Paint mGrayPaint;
	private Paint mRedPaint;
	private Paint mWhitePaint;
	private Paint mGreenPaint;
	
	private int nR;

	private int nPadding = 4;
	private int nWidth;
	private int nRX;
	private int nRY;
	
	private double roll;
	private double pitch;
	
	public ShipAttitudeView(Context context) {
		super(context);
		init();
	}

	public ShipAttitudeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setValue(double roll, double pitch){
		this.roll = roll;
		this.pitch = pitch;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Size is taken on the first draw, and both center coordinates come from the width.
		if(nWidth == 0){
			nWidth = getWidth();
			nRX = nWidth / 2;
			nRY = nWidth / 2;
		}
		canvas.drawCircle(nRX, nRY, nR, mGrayPaint);
		// Values are scaled so that nR maps to 90 degrees. With nR 50, pitch 10 gives 18, so start
		// is roll degrees minus 18 and sweep is 216, lifting the segment 18 degrees above
		// horizontal on each side; the int casts truncate.
		double dPitchAngle = pitch/nR*90.0;
		float fStartAngle = 0 + (int)(roll/nR*90.0 - dPitchAngle);
		float fSweepAngle = 180 + (int)(dPitchAngle*2.0);
		RectF rect = new RectF(nRX-nR+nPadding, nRY-nR+nPadding, nRX+nR-nPadding, nRY+nR-nPadding);
		// With a fill paint and useCenter false, drawArc fills the region between the arc and its
		// chord, inset 4 px from the disc.
		canvas.drawArc(rect, fStartAngle, fSweepAngle, false, mGreenPaint);
		canvas.drawLine(nRX, nRY, nRX, nRY-nPadding*5, mWhitePaint);
		canvas.drawLine(nRX-nR+nPadding*3, nRY, nRX+nR-nPadding*3, nRY, mWhitePaint);
		
		
		canvas.drawCircle(nRX, nRY, nPadding*2, mWhitePaint);
		canvas.drawCircle(nRX, nRY, 3, mRedPaint);
	}

	private void init() {
		mGrayPaint = getPaint(Paint.Style.FILL, Color.argb(134, 0, 0, 0), 4);
		mRedPaint = getPaint(Paint.Style.FILL, Color.RED, 4);
		mWhitePaint = getPaint(Paint.Style.FILL, Color.WHITE, 4);
		mGreenPaint = getPaint(Paint.Style.FILL, Color.argb(150, 76, 188, 162), 4);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ship_setting);
		// Radius is half the bitmap width plus 2 px.
		nR = bitmap.getWidth() / 2 + 2;
	}

	private Paint getPaint(Paint.Style style, int nColor, int width){
		Paint paint = new Paint();
		paint.setStrokeWidth(width);
		paint.setAntiAlias(true);
		paint.setColor(nColor);
		paint.setStyle(style);
		return paint;
	}

}

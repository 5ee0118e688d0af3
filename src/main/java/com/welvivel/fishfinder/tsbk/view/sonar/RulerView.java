package com.welvivel.fishfinder.tsbk.view.sonar;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.RulerInfo;
import com.welvivel.fishfinder.tsbk.enums.ESonarUIModel;

/**
 * Depth scale drawn over the sonar picture: a vertical line at the engine's ruler_x (bitmap pixels,
 * mapped to the view like the fish icons) from upper at the top to lower at the bottom, with ticks
 * and labels to its left.
 */
public class RulerView {
    private Paint mPaint = new Paint();

    public RulerView(ESonarUIModel model) {
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * bFull labels five steps between the limits; otherwise only the limits are labelled. Everything
     * is drawn twice: a halo in bgColor, then textColor over it, so the scale reads on any picture.
     */
    public void onDraw(Canvas canvas, int bgColor, int textSize, int textColor, boolean bFull, RulerInfo info) {
        // Maps engine bitmap x to view x: ruler_x 600 with a zoom of 1.5 gives 400.
        float x = (float) (info.ruler_x / ConfigInfo.nSonarViewXZoom);
        float h = canvas.getHeight();
        int nSteps = bFull ? 5 : 1;
        mPaint.setTextSize(textSize);
        for (int pass = 0; pass < 2; pass++) {
            mPaint.setColor(pass == 0 ? bgColor : textColor);
            mPaint.setStyle(pass == 0 ? Paint.Style.STROKE : Paint.Style.FILL);
            // The halo is wider than the text stroke so it shows round the text.
            mPaint.setStrokeWidth(pass == 0 ? 4 : 2);
            canvas.drawLine(x, 0, x, h, mPaint);
            for (int i = 0; i <= nSteps; i++) {
                // With bFull, upper 0 and lower 10 give labels 0, 2, 4, 6, 8, 10 at y = 0, h/5,
                // and so on to h.
                float y = h * i / nSteps;
                float value = info.upper + (info.lower - info.upper) * (float) i / nSteps;
                canvas.drawLine(x - textSize / 2f, y, x, y, mPaint);
                // decimal_count 2 gives "%.2f". The baseline stays between textSize and h - 4, so
                // the end labels stay inside the view.
                canvas.drawText(String.format("%." + info.decimal_count + "f", value), x - textSize / 2f - 2,
                        Math.min(Math.max(y + textSize / 3f, textSize), h - 4), mPaint);
            }
        }
    }
}

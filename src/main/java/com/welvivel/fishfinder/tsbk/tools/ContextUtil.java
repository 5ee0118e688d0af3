/*
 * Application subclass that keeps static handles to itself and to the current Activity, so code
 * without a Context can reach resources, screen size and text metrics. getWidth and getHeight read
 * the stored instance directly, so they need onCreate to have run, and getFontSize needs
 * setCurrentActivity to have been called.
 */
package com.welvivel.fishfinder.tsbk.tools;

import android.app.Activity;
import android.app.Application;
import android.graphics.Paint;
import android.widget.TextView;

public class ContextUtil extends Application {

    private static ContextUtil instance;
    private static Activity mActivity;
    private static float nSystemFontSize=0;

    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ContextUtil getContext() {
        if (instance == null) {
            instance = new ContextUtil();
        }
        return instance;
    }

    public static void setCurrentActivity(Activity activity) {
        mActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return mActivity;
    }

    public int dpToPx(int dp) {
        float density = this.getResources().getDisplayMetrics().density;
        // For example, dp 15 at density 1.5 gives round(22.5) = 23 px.
        return Math.round(dp * density);
    }

    //获取屏幕宽度、高度、字体大小的方法
    public static int getWidth() {
        return instance.getResources().getDisplayMetrics().widthPixels;
    }
    public static int getHeight() {
        return instance.getResources().getDisplayMetrics().heightPixels;
    }
    public static float getFontSize() {
        // The size is cached after the first measure, and a default text size under 10 px is
        // replaced by 28.
        if (nSystemFontSize>0) {
            return nSystemFontSize;
        }

        TextView textview=new TextView(getCurrentActivity());
        nSystemFontSize = textview.getTextSize();

        if (nSystemFontSize<10) {
            //若此处失败则使用预置大小28
            nSystemFontSize = 28;
        }

        return nSystemFontSize;
    }
    public static int getFontHeight(int fontSize)
    {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The height runs from top to descent plus 2 px; top -30.4 and descent 8.1 give ceil(38.5)
        // + 2 = 41.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }
}

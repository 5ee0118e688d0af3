/*
 * Shows a sonar chart that native code renders into an RGB_565 bitmap, which is stretched onto the
 * view by a matrix, with ruler overlays and a failure message while the sonar is not connected.
 * When the layout changes or resetView() was called, onLayout runs calcBmpPolicy, updateBmpInfo
 * and createBmp in that order, so the bitmap size, scale and offsets exist before any touch is
 * mapped. Touches pass through the touch listener to a gesture detector, whose callbacks convert
 * screen points to bitmap pixels and pass them to NDK. When NDK reports a change, updateBmp
 * re-renders the bitmap and the view is invalidated.
 */
package com.welvivel.fishfinder.tsbk.view.sonar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.SONAR_MENU;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EConnState;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.enums.ESonarUIModel;
import com.welvivel.fishfinder.tsbk.enums.EViewType;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;

public class SonarView extends View {
    private final static String TAG = "SonarView";

    private int nSmallWidth = 188;
    private int nSmallHeight = 128;

    //屏幕xy偏移
    private int nOffX;
    /**
     * Screen position of the bitmap's top-left corner (nOffX, nOffY), set by updateBmpInfo to
     * centre the scaled bitmap; the touch handlers subtract it before dividing by the scale.
     */
    private int nOffY;

    //位图宽高
    private int nBmpWidth;
    /**
     * Bitmap size in its own pixels, chosen by calcBmpPolicy; the width is always a multiple of 4.
     */
    private int nBmpHeight;

    //屏宽高的一半
    private int nX, nY;

    //绘画对象
    private Matrix mMatrix;

    //位图能否装载数据
    private boolean bReset = false;

    private Bitmap mBitmap;
    private Paint mTextPaint;
    private int nTextSize = (int) ContextUtil.getFontSize();


    /**
     * Extra vertical scale on top of nDensity; calcBmpPolicy resets it to 1, and both the matrix
     * and the touch mapping multiply by it.
     */
    private float nBmpZoom = 1;
    /**
     * Screen pixels per bitmap pixel. calcBmpPolicy replaces the constructor's display density
     * with view height over bitmap height.
     */
    private float nDensity;

    /**
     * Forwards detector callbacks to the Touch* methods, which map points into bitmap space before
     * calling NDK.
     */
    class MyGestureListener extends PGestureDetector.MySimpleOnGestureListener {
        public boolean onCancel(MotionEvent ev) {

                TouchCancel();

            return true;
        }

        public boolean onPointerUp(MotionEvent ev) {
            int nIndex = ev.getActionIndex();

                TouchPointerUp(nIndex);

            return true;
        }

        public boolean onPointerDown(MotionEvent ev) {
            // A second pointer has just gone down, so pointers 0 and 1 both exist and are sent as
            // a pair.
            float x1 = (int) ev.getX(0);
            float y1 = ev.getY(0);
            float x2 = ev.getX(1);
            float y2 = ev.getY(1);

                TouchPointerDown(x1, y1, x2,
                        y2);

            return super.onPointerDown(ev);
        }

        public boolean onDown(MotionEvent e) {

                TouchDown(e.getX(),
                        e.getY());

            return true;
        }

        public boolean onUp(MotionEvent e) {
                // Index 0 is passed for the last finger; TouchCancel passes -1 instead.
                TouchUp(0);

            return true;
        }

        public boolean onMove(MotionEvent e) {
            int pointerCount = e.getPointerCount();
            // Only the first two pointers are forwarded; with one pointer the second point stays
            // (0, 0).
            if (pointerCount > 2) {
                pointerCount = 2;
            }

            float x1 = e.getX(0);
            float y1 = e.getY(0);
            float x2 = 0;
            float y2 = 0;
            if (pointerCount == 2) {
                x2 = e.getX(1);
                y2 = e.getY(1);
            }

                TouchMove(pointerCount, x1, y1,
                        x2, y2);

            return true;
        }
    }
    // 触摸监听


    class MyOnTouchListener implements OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            // Every raw touch sets this shared counter to 10 before the detector sees the event.
            SonarLayout.nClickCount = 10;

            return mGestureDetector.onTouchEvent(event);
        }
    }

    private PGestureDetector mGestureDetector;

    //辅助获取位图宽高
    public interface OnLayoutListener {
        void onLayouted(View view, int nWidth, int nHeight);
    }

    private OnLayoutListener mLayoutListener;
    private RulerView mRulerView;

    public SonarView(Context context) {
        super(context);

        nDensity = (int) context.getResources().getDisplayMetrics().density;
        mRulerView = new RulerView(ESonarUIModel.common);
        mGestureDetector = new PGestureDetector(context, new MyGestureListener());
        setOnTouchListener(new MyOnTouchListener());
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(nTextSize * 2);
        mTextPaint.setColor(Color.argb(160, 0, 0, 0));
    }

    /**
     * Picks a bitmap height from 420 to 800 and scales it to fill the view height. Example:
     * portrait Wi-Fi view 720x1080 gives dHeight 540, nDensity 2.0, bitmap 360x540. Bluetooth
     * landscape 1900x1000 forces 420, so nDensity is about 2.381 and the width is 798 rounded down
     * to 796.
     */
    public void calcBmpPolicy(int nWidth, int nHeight) {
        nX = nWidth / 2;
        nY = nHeight / 2;
        // Integer division happens before widening, so an odd height loses its half pixel.
        double dHeight = nHeight / 2;
        // For Bluetooth or demo connections, landscape or the sonar_map big view uses the 420
        // minimum.
        if (ConfigInfo.eConnType == EConnType.bt || ConfigInfo.eConnType == EConnType.demo) {
            if (ContextUtil.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
                    ConfigInfo.mBigView == EViewType.sonar_map) {
                dHeight = 420;
            }
        }
        if (dHeight < 420) {
            dHeight = 420;
        } else if (dHeight > 800) {
            dHeight = 800;
        }
        nDensity = (float) (nHeight / dHeight);
        // Division then multiplication by 4 rounds the width down to a multiple of 4.
        nBmpWidth = (int) (nWidth / nDensity) / 4 * 4;
        nBmpZoom = 1;
        nBmpHeight = (int) dHeight;

        requestLayout();
    }

    public void setPadding(float left, float top) {
    }


    private void updateBmpInfo() {
        mMatrix = new Matrix();
        // Centres the scaled bitmap; in the 1900-wide example, 796 * 2.381 truncates to 1895, so
        // nOffX = 2.
        nOffX = (getWidth() - (int) (nBmpWidth * nDensity)) / 2;
        nOffY = (getHeight() - (int) (nBmpHeight * nBmpZoom * nDensity)) / 2;
        // Pre-operations apply in reverse, so a bitmap point is scaled first and then shifted:
        // screen = offset + point * scale.
        mMatrix.preTranslate(nOffX, nOffY);
        mMatrix.preScale(nDensity, nDensity * nBmpZoom);
    }

    private void createBmp() {
        Log.i(TAG, "sonar nBmpWidth=" + nBmpWidth + ",nBmpHeight=" + nBmpHeight);

        mBitmap = Bitmap.createBitmap(nBmpWidth,
                nBmpHeight, Bitmap.Config.RGB_565);
        // Issues a get-option call for the sonar chart mode after the new bitmap is allocated, and
        // before it is cleared to white.
        NDK.menuOption(SONAR_MENU.CMD_MenuOptionGetOption, SONAR_MENU.SONAR_CHART_MODE, 0);
        mBitmap.eraseColor(Color.WHITE);
    }


    //用于刷新定位传递过来的数据刷新位图
    synchronized public boolean updateBmp() {
        // Returns false before the first layout has created the bitmap; otherwise true only when
        // NDK.renderView returns nonzero.
        if (mBitmap == null) {
            return false;
        }
        return NDK.renderView(mBitmap, 0) != 0;
    }

    protected void onDraw(Canvas canvas) {
        if (mBitmap != null && mMatrix != null) {
            canvas.drawBitmap(mBitmap, mMatrix, null);
        }
        // Smaller ruler text is used while sonar is the small view. A second ruler from
        // mSRulerInfo is drawn when two sonar channels are active.
        if (ConfigInfo.getCurSmallView(ConfigInfo.mBigView) == EViewType.sonar) {
            mRulerView.onDraw(canvas, Color.BLACK, nTextSize * 3 / 4, Color.WHITE, false,
                    FishService.getOb().mRulerInfo);
            if (ConfigInfo.nSonarChannel== 2) {
                mRulerView.onDraw(canvas, Color.BLACK, nTextSize * 3 / 4, Color.WHITE, false,
                        FishService.getOb().mSRulerInfo);
            }
        } else {
            mRulerView.onDraw(canvas, Color.BLACK, nTextSize + 4, Color.WHITE, true,
                    FishService.getOb().mRulerInfo);
            if (ConfigInfo.nSonarChannel== 2) {
                mRulerView.onDraw(canvas, Color.BLACK, nTextSize + 4, Color.WHITE, false,
                        FishService.getOb().mSRulerInfo);
            }
        }
        // The demo connection never shows the failure text, even when disconnected.
        if (ConfigInfo.eConnState != EConnState.connect && ConfigInfo.eConnType != EConnType.demo) {
            String sMsg = LanguageMg.getOb().getResources().getString(R.string.sonar_data_fail);
            float rWidth = mTextPaint.measureText(sMsg);
            canvas.drawText(sMsg, (int) (canvas.getWidth() - rWidth) / 2,
                    canvas.getHeight() / 2, mTextPaint);
        }
    }


    public void resetView() {
        bReset = true;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        // bReset forces a rebuild even if the bounds did not change. Order matters: updateBmpInfo
        // needs the sizes and scale from calcBmpPolicy.
        if (changed || bReset) {
            bReset = false;
            calcBmpPolicy(getWidth(), getHeight());
            updateBmpInfo();
            createBmp();
            Log.i("sonar", "sonar nBmpWidth = " + nBmpWidth + ",nBmpHeight = " + nBmpHeight);
            if (mLayoutListener != null) {
                mLayoutListener.onLayouted(this, nBmpWidth, nBmpHeight);
            }
            if (ConfigInfo.mBigView == EViewType.sonar || ConfigInfo.mBigView == EViewType.sonar_map) {
                // Publishes bitmap-to-view ratios, e.g. 360/720 = 0.5 horizontally and 540/1080 =
                // 0.5 vertically.
                ConfigInfo.nSonarViewXZoom = nBmpWidth * 1.0 / getWidth();
                ConfigInfo.nSonarViewYZoom = nBmpHeight * 1.0 / getHeight();
                Log.i("sonar", "xzoom = " + ConfigInfo.nSonarViewXZoom + ",yzoom = " + ConfigInfo.nSonarViewYZoom);
            }
        }
    }

    protected void TouchPointerUp(int nID) {
        NDK.onTouchUp(nID);
    }

    protected void TouchCancel() {
        // -1 is sent as the pointer id when the gesture is cancelled.
        NDK.onTouchUp(-1);
    }

    protected void TouchPointerDown(float x1, float y1, float x2, float y2) {
        // Inverts the draw matrix: bitmap = (screen - offset) / scale. Example: with offset 2 and
        // scale 2.381, screen x 240 maps to about 100.
        int nRet = NDK.onTouchDown(2,
                (x1 - nOffX) / nDensity,
                (y1 - nOffY) / (nDensity * nBmpZoom),
                (x2 - nOffX) / nDensity,
                (y2 - nOffY) / (nDensity * nBmpZoom)
        );

        // A zero return means native code needs no redraw, so no re-render is done.
        if (nRet == 0) {
            return;
        }
        if (updateBmp()) {
            invalidate();
        }
    }

    protected void TouchDown(float x1, float y1) {
        int nRet = NDK.onTouchDown(1, (x1 - nOffX) / nDensity,
                (y1 - nOffY) / (nDensity * nBmpZoom), 0, 0);
        if (nRet == 0) {
            return;
        }
        if (updateBmp()) {
            invalidate();
        }
    }

    protected void TouchMove(int nPointerCount, float x1, float y1,
                             float x2, float y2) {
        int nRet = NDK.onTouchMoved(nPointerCount,
                (x1 - nOffX) / nDensity,
                (y1 - nOffY) / (nDensity * nBmpZoom),
                (x2 - nOffX) / nDensity,
                (y2 - nOffY) / (nDensity * nBmpZoom));

        if (nRet == 0) {
            return;
        }
        if (updateBmp()) {
            invalidate();
        }
    }

    protected void TouchUp(int nTouch) {
        // Same rule as the other touch handlers: re-render and invalidate only on a nonzero
        // result.
        int nRet = NDK.onTouchEnded(nTouch);
        if (nRet == 0) {
            return;
        }

        if (updateBmp()) {
            invalidate();
        }
    }


    public void setLayoutListen(OnLayoutListener listener) {
        mLayoutListener = listener;
    }
}

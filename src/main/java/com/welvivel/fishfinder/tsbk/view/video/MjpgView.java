/*
 * Plays an MJPEG stream. start() launches a reader thread that adds decoded frames to a shared
 * list, while a main-thread Handler loop invalidates the view. Each onDraw draws and removes the
 * oldest frame, stretched to the size given to start(). stop() clears bDrawing, which ends both
 * loops, and closes the stream. The list is only touched under the view's lock.
 */
package com.welvivel.fishfinder.tsbk.view.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;

import java.util.ArrayList;

public class MjpgView extends View {
    private MjpegInputStream mIn = null;
    /**
     * Written by start() and stop() on the caller thread and read by the reader thread, hence
     * volatile.
     */
    private volatile boolean bDrawing;
    private RectF mDstRectF;

    private ArrayList<Bitmap> mList = new ArrayList<>();
    private static final int UI_MSG_DRAW = 1;
    private boolean bInit;
    private int nErrorCount;
    private String sError;

    /**
     * Redraw loop: it reschedules itself only while bDrawing and invalidates only when frames are
     * waiting. With more than five queued it ticks every 30 ms instead of 100 ms, so a backlog
     * drains faster.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UI_MSG_DRAW) {
                if (bDrawing) {
                    if (mList.size() > 0 ) {
                        invalidate();
                    }
                    if (mList.size() > 5) {
                        mHandler.sendEmptyMessageDelayed(UI_MSG_DRAW, 30);
                    }  else {
                        mHandler.sendEmptyMessageDelayed(UI_MSG_DRAW, 100);
                    }
                }
            }
        }
    };

    private int width = 800, height = 480;

    /**
     * Each draw consumes the oldest queued frame. With an empty queue, the placeholder text is
     * drawn once after start() and then cleared by bInit. The frame list is shared with the reader
     * thread, so it is used under this view's lock.
     */
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mList.size() > 0) {
            Bitmap frame = mList.get(0);
            if (frame != null) {
                canvas.drawBitmap(frame, null, mDstRectF, null);
                mList.remove(0);
            }
        } else {
            if (bInit) {
                bInit = false;
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                float fSize = ContextUtil.getFontSize();
                paint.setTextSize(fSize * 2);
                canvas.drawColor(0xFFFFFFFF);
                String sText = LanguageMg.getOb().getString(R.string.small_view_video);
                float x = paint.measureText(sText);
                canvas.drawText(sText, canvas.getWidth()/2 - x / 2, canvas.getHeight() / 2, paint);
            }
        }
    }

    public MjpgView(Context context) {
        super(context);
    }

    // The camera's stream address, a setting that defaults to the camera's own Wi-Fi address.
    private String mUrl = SharePreference.getOb().getStringConfig("mjpg_url", "http://192.168.1.1:8080/?action=stream");

    public void start(int nWidth, int nHeight) {
        this.width = nWidth;
        this.height = nHeight;
        mHandler.sendEmptyMessage(UI_MSG_DRAW);
        bInit = true;
        mDstRectF = new RectF(0, 0, nWidth, nHeight);
        bDrawing = true;
        nErrorCount = 0;
        new Thread("mjpg-stream-bitmap") {
            @Override
            public void run() {
                super.run();
                // The stream is opened on the reader thread. A null result is retried in the loop
                // every 200 ms or so.
                mIn = MjpegInputStream.read(mUrl);
                while (bDrawing) {
                    try {
                        if (mIn != null) {
                            Bitmap frame = mIn.readMjpegFrame();
                            if (frame != null) {
                                synchronized (MjpgView.this) {
                                    mList.add(frame);
                                }
                            }
                        } else {
                            mIn = MjpegInputStream.read(mUrl);
                            sleep(200);
                        }
                        // A short pause after each pass so the loop does not spin without
                        // yielding.
                        sleep(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        nErrorCount++;
                        // On the sixth counted exception the stream is closed and its queued
                        // frames dropped, and the next pass reopens the stream.
                        if (nErrorCount > 5) {
                            nErrorCount = 0;
                            close();
                            mIn = null;
                            sError = e.toString();
                        }
                    }
                }
                // A stream opened after stop() closed the last one is closed here.
                close();
            }
        }.start();

    }

    public void stop() {
        bDrawing = false;
        // Drops any pending tick, so the redraw loop stops at once instead of on its next check.
        mHandler.removeMessages(UI_MSG_DRAW);
        close();
    }

    /**
     * Synchronized so that clearing the list cannot interleave with onDraw or the reader's add.
     * The list is cleared only when closing the stream does not throw.
     */
    private synchronized void close() {
        try {
            mIn.close();
            mList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

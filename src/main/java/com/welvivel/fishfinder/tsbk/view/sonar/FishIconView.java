/*
 * Paints the sonar fish layer: a scaled background image, fish icons with depth labels read from
 * the shared FishService data, a ruler, and a notice when not connected. On a size change, or
 * after resetView, onLayout runs calcBmpPolicy to get a reduced bitmap size and reports it to the
 * layout listener. When the big view is sonar or sonar_map, it also writes the bitmap-to-view zoom
 * factors into ConfigInfo, which onDraw uses to map fish coordinates to view pixels. It then
 * rebuilds the background bitmap. clearAllFishIcon only raises a flag; the shared fish count is
 * zeroed during the next draw.
 */
package com.welvivel.fishfinder.tsbk.view.sonar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.FishInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EConnState;
import com.welvivel.fishfinder.tsbk.enums.ESonarUIModel;
import com.welvivel.fishfinder.tsbk.enums.EViewType;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;

public class FishIconView extends View {
	
	private Bitmap 			mBBitmap,mMBitmap,mSBitmap, mBitmap;
	// 重新计算布局标志
	private boolean bReset = false;
	private int        		nBmpWidth;
	private int 			nBmpHeight;
	private float 			nBmpZoom;
	private int             nDensity;
	private int 			nTextSize;
	private Paint 			mTextPaint;
	private Paint 			mDepthPaint;
	private RulerView       mRulerView;
	private SonarView.OnLayoutListener    mLayoutListener;
	private boolean clear = false;
	
	public FishIconView(Context context) {
		super(context);
		init();
	}

	public FishIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	// 参数初始化
	private void init() {

		mBBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.fish_a);
		mMBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.fish_b);
		mSBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.fish_c);

		nBmpZoom           = 1;
		// Density is floored and kept at least 1, so calcBmpPolicy never divides by zero; a
		// density of 1.5 gives 1.
		nDensity           = Math.max(1, (int) this.getResources().getDisplayMetrics().density);
		mRulerView         = new RulerView(ESonarUIModel.scene);
		nTextSize          = (int) ContextUtil.getFontSize();

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(nTextSize*2);
		mTextPaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));

		// 鱼深度
	    mDepthPaint = new Paint();
	    mDepthPaint.setAntiAlias(true);
	    mDepthPaint.setTextSize(nTextSize);
	    mDepthPaint.setColor(Color.RED);
	}

	/**
	 * Reduces the view size by density, rounds the width down to a multiple of 4 and keeps the
	 * height at most 900 with an integer zoom. Example: view 2406x2000 at density 2 gives 1203 →
	 * width 1200, and 1000 → zoom ceil(1.11)=2 → height 500.
	 */
	public void calcBmpPolicy(int width,int height){
		width = width/nDensity;
		height = height/nDensity;
		width = (width/4)*4;
		
		nBmpWidth = width;
		if(height>900){
			nBmpZoom 		= height/900.0f;
			nBmpZoom		= (float) Math.ceil(nBmpZoom);
			nBmpHeight 		= (int)(height/nBmpZoom);			
		}else{
			nBmpZoom		= 1;
			nBmpHeight		= height;
		}
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Until the first layout builds the background there is nothing to paint over, so the view
		// stays white.
		if (mBitmap == null){
			canvas.drawColor(Color.WHITE);
			return;
		}
		FishInfo fishInfos = FishService.getOb().mFishInfos;
		int nFishCount = fishInfos.fish_icon_cnt;
		// The clear flag is consumed only when fish exist; with zero fish it stays set for a later
		// frame. The local count still enters the block below, but the loop reads the zeroed
		// shared count and draws no icons.
		if (clear && nFishCount > 0) {
			clear = false;
			fishInfos.fish_icon_cnt = 0;
		}
		canvas.drawBitmap(mBitmap, 0, 0, null);

	    if(nFishCount > 0){
	    	// bDraw is set on the shared data while icons are read and reset afterwards, even when
	    	// an exception is caught.
	    	fishInfos.bDraw   = true;
	    	try{
			    for (int i = 0; i < fishInfos.fish_icon_cnt; i++) {
			    	if (fishInfos == null)
			    		continue;
			    	Bitmap bitmap = null;
			    	// Type 0, 1 and 2 pick fish_c, fish_b and fish_a; any other type draws
			    	// nothing.
			    	if (fishInfos.type[i] == 0) {
			    		bitmap = mSBitmap;
			    	} else if (fishInfos.type[i] == 1) {
			    		bitmap = mMBitmap;
			    	} else if (fishInfos.type[i] == 2) {
			    		bitmap = mBBitmap;
			    	}

			    	if(bitmap!=null){
		    			// Fish positions are in bitmap space; dividing by the bitmap/view ratio
		    			// maps them to view pixels, e.g. x 300 with zoom 0.5 → 600.
		    			float x = (float)(fishInfos.x[i]/ConfigInfo.nSonarViewXZoom);
						float y = (float)(fishInfos.y[i]/ConfigInfo.nSonarViewYZoom);
				        canvas.drawBitmap(bitmap, x, y, null);
				        // Depth is stored in tenths: 125 becomes "12.5".
				        String str = (fishInfos.fish_depth[i]/10.0)+"";
				        float len = mDepthPaint.measureText(str);
				        // The label is centred over the icon, a fifth of the icon height down, or
				        // a third for type 2.
				        int ymul = 5;
		        		if (fishInfos.type[i] == 2){
		        			ymul = 3;
		        		}
		        		canvas.drawText(str, x + (bitmap.getWidth()-len)/2, y + bitmap.getHeight()/ymul, mDepthPaint);
			    	}
			    }
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	fishInfos.bDraw   = false;
	    }
		mRulerView.onDraw(canvas, Color.BLACK, nTextSize+4, Color.WHITE, false, FishService.getOb().mRulerInfo);
	    // 如果未连接,则提示数据失败
	    if(ConfigInfo.eConnState!=EConnState.connect){
	    	String info2 = LanguageMg.getOb().getResources().getString(R.string.sonar_data_fail);
		    float len3 = mTextPaint.measureText(info2);
		    canvas.drawText(info2, (int)(canvas.getWidth()-len3)/2, canvas.getHeight()/2, mTextPaint);
	    }
	}
	
	public void resetView(){
		bReset = true;
	}
	public void clearAllFishIcon() {
		clear = true;
		invalidate();
	}

	// changed 控件变化,l:左,t:顶部,r:右,b:底部
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// resetView only sets bReset, so the recalculation waits for the next layout pass.
		if (changed || bReset) {
			bReset = false;
			// 根据控件大小来,计算是否要缩放位图
			calcBmpPolicy(this.getWidth(), this.getHeight());
			if(mLayoutListener!=null) mLayoutListener.onLayouted(this, nBmpWidth, nBmpHeight);
			
			if(ConfigInfo.mBigView == EViewType.sonar || ConfigInfo.mBigView == EViewType.sonar_map ){
				// Ratio of bitmap to view size, e.g. 1200/2406 ≈ 0.5 horizontally.
				ConfigInfo.nSonarViewXZoom = nBmpWidth * 1.0/ getWidth();
				ConfigInfo.nSonarViewYZoom = nBmpHeight* 1.0/ getHeight();
				Log.i("sonar","xzoom = " + ConfigInfo.nSonarViewXZoom +",yzoom = " + ConfigInfo.nSonarViewYZoom);	
			}
			
			int          nWidth;
			int          nHeight;

			nWidth       = r - l;
			nHeight      = b - t;
			try{
				if (mBitmap != null) {
					// 图片大小如果与控件大小不同,则图片按控件大小进行处理
					if (nWidth != mBitmap.getWidth() || nHeight != mBitmap.getHeight()) {
						
						Bitmap bg;
						// 放大或缩小
						if (getWidth() > getHeight())
							bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_h);
						else
							bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_v);
						mBitmap = Bitmap.createScaledBitmap(bg, nWidth, nHeight, true);
					}
				} else {
					
					Bitmap bg;
					// 放大或缩小
					if (getWidth() > getHeight())
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_h);
					else
						bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_v);
					mBitmap = Bitmap.createScaledBitmap(bg, nWidth, nHeight, true);
				}
				
			}catch(Exception e){
				// On failure the previous background, possibly null, is kept, and a null one
				// leaves the view white.
				e.printStackTrace();
			}
		}
	}
	public void setLayoutListen(SonarView.OnLayoutListener listen) {
		mLayoutListener = listen;
	}
}

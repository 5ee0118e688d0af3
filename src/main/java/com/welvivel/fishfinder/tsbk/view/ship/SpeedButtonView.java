/*
 * A draggable round knob that changes ship speed. The knob follows the finger within a circle
 * around a fixed home point. On release after a drag, an upward direction raises the speed and a
 * downward one lowers it through FishService, and Handler messages then walk the knob back home.
 * Over the map view with map adjust on, right and left drags also step ConfigInfo.nMapDegrees.
 * mSpeedUIInfo holds the home point, current point, last touch and state (0 idle, 1 pressed, 2
 * dragged), shared by touch handling, drawing and the recovery loop.
 */
package com.welvivel.fishfinder.tsbk.view.ship;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.MoveUIInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EDevType;
import com.welvivel.fishfinder.tsbk.enums.EViewType;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.UINotice;

public class SpeedButtonView extends View {
	private Bitmap mBgBitmap;

	private Bitmap mSpeedBitmap;
	private Bitmap mClickBgBitmap;
	
	private Paint mTextPaint;
	/**
	 * Keeps the pressed background shown; a CLICK message clears it 2 seconds after release.
	 */
	private boolean bClick = false;
	private boolean bDrawHint = false;
	private MoveUIInfo mSpeedUIInfo;
	private static final String TAG = "SpeedButtonView";
	private static final int RECOVERXY = 1;
	private static final int CLICK = 2;
	private static final int HIDE = 3;
	/**
	 * Runs on the looper of the thread that created the view. RECOVERXY steps the knob home, while
	 * CLICK and HIDE turn off the pressed background.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == RECOVERXY) {
				recoverXY(mSpeedUIInfo);
			} else if (msg.what == CLICK) {
				bClick = false;
			    invalidate();
			} else if(msg.what == HIDE){
				bDrawHint = false;
				invalidate();
			}
		};
	};
	UINotice.IUINotice iNotice = new UINotice.IUINotice() {
		
		@Override
		public void onNotice(String strName, int nParam) {
			// The hint highlight lasts 4 seconds after the latest notice with an int parameter.
			mHandler.removeMessages(HIDE);
			mHandler.sendEmptyMessageDelayed(HIDE, 4000);
			bDrawHint = true;
			invalidate();
		}
		
		@Override
		public void onNotice(String strName, long nParam, double dParam, String strParam) {
			
		}
		
		@Override
		public void onNotice(String strName, Object pParam) {
			
		}
	};
	public SpeedButtonView(Context context) {
		super(context);
		init();
	}

	public SpeedButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init(){
		mBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.speed_bg);
		mSpeedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.round_btn);
		mClickBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.speed_d_bg);
		mSpeedUIInfo = new MoveUIInfo();
		// The knob can travel one knob width from the home point.
		mSpeedUIInfo.nMoveMaxLen = mSpeedBitmap.getWidth();
		mSpeedUIInfo.nWidth = mSpeedBitmap.getWidth();
		mSpeedUIInfo.nHeight = mSpeedBitmap.getHeight();
		
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(mSpeedUIInfo.nWidth*2/3);
		
		UINotice.getOb().onRegister("ship_speed_view", iNotice);
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Home is set only on the first layout, 30 px below the view's middle. Until then
		// mCurrentPoint is null, which ACTION_DOWN checks.
		if(mSpeedUIInfo.mPoint == null){
			nViewWidth = r - l;
			nViewHeight = b - t;
			float cX = (float)(nViewWidth/2.0);
			float cY = (float)(nViewHeight/2.0 + 30);
			mSpeedUIInfo.mPoint = new PointF(cX,cY);
			mSpeedUIInfo.mCurrentPoint = new PointF(cX,cY);
			Log.i(TAG, "width = " + nViewWidth + ",height = " + nViewHeight + ",X=" + cX + ",y=" +cY);
		}
	}
	
	private int nViewWidth;
	private int nViewHeight;
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The pressed background shows while pressed, during a notice hint, or while the knob is
		// away from home.
		if(bClick || bDrawHint || mSpeedUIInfo.nState != 0){
			int cX = (int)(mSpeedUIInfo.mPoint.x-mClickBgBitmap.getWidth()/2.0);
			int cY = (int)(mSpeedUIInfo.mPoint.y-mClickBgBitmap.getHeight()/2.0);
			canvas.drawBitmap(mClickBgBitmap, cX,cY,null);
		}else{
			int cX = (int)(mSpeedUIInfo.mPoint.x-mBgBitmap.getWidth()/2.0);
			int cY = (int)(mSpeedUIInfo.mPoint.y-mBgBitmap.getHeight()/2.0);
			canvas.drawBitmap(mBgBitmap, cX,cY,null);
		}
		// A current point outside the view is pulled back to home before the knob is drawn.
		if(mSpeedUIInfo.mCurrentPoint.x < 0 ||
		   mSpeedUIInfo.mCurrentPoint.y < 0||
		   mSpeedUIInfo.mCurrentPoint.x > nViewWidth|| 	
		   mSpeedUIInfo.mCurrentPoint.y > nViewHeight){
			Log.e(TAG, "xy error x=" + mSpeedUIInfo.mCurrentPoint.x + 
						",y=" + mSpeedUIInfo.mCurrentPoint.y+
						",cx=" + mSpeedUIInfo.mPoint.x+
						",cy=" + mSpeedUIInfo.mPoint.y);
			mSpeedUIInfo.mCurrentPoint.x = mSpeedUIInfo.mPoint.x;
			mSpeedUIInfo.mCurrentPoint.y = mSpeedUIInfo.mPoint.y;
		}
		float cX = mSpeedUIInfo.mCurrentPoint.x - mSpeedUIInfo.nWidth/2;
		float cY = mSpeedUIInfo.mCurrentPoint.y - mSpeedUIInfo.nHeight/2;
		
		// Speed is printed only when above zero, centered on home with the baseline lowered by
		// half the text height. The knob is drawn afterwards, over the text.
		if(FishService.getOb().mShipInfo.nSpeed > 0){
			String strSpeed = "" +(FishService.getOb().mShipInfo.nSpeed);
			int height = getTextHeight(strSpeed);
			canvas.drawText(strSpeed, mSpeedUIInfo.mPoint.x, mSpeedUIInfo.mPoint.y + height/2, mTextPaint);
			
		}
		canvas.drawBitmap(mSpeedBitmap, cX,cY,null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed only for the SHIP or unknown device types; otherwise returning
		// false lets them pass on.
		if(ConfigInfo.nDeviceType != EDevType.SHIP &&
				ConfigInfo.nDeviceType != EDevType.unknown){
			return false;
		}
		int nAction = event.getAction();
		switch (nAction) {
		case MotionEvent.ACTION_DOWN:{
			if(mSpeedUIInfo.mCurrentPoint == null){
				return false;
			}
			float nX = event.getX();
			float nY= event.getY();
			float sX = mSpeedUIInfo.mPoint.x - mSpeedUIInfo.nWidth / 2;
			float sY = mSpeedUIInfo.mPoint.y - mSpeedUIInfo.nHeight / 2;
			// Hit test: x within the knob's width and y anywhere below its top edge. On a miss,
			// returning false drops the rest of the gesture, and a still-set bClick is cleared
			// with its CLICK timeout re-armed.
			if (nX > sX && nX < sX + mSpeedUIInfo.nWidth && nY > sY) {
				mSpeedUIInfo.nClickX = nX;  
				mSpeedUIInfo.nClickY = nY;
				mSpeedUIInfo.nState = 1;
				bClick = true;
				invalidate();
			}else{
				if(bClick){
					bClick = false;
					mHandler.removeMessages(CLICK);
					mHandler.sendEmptyMessageDelayed(CLICK, 2000);
				}
				return false;
			}
		}
			break;
		case MotionEvent.ACTION_MOVE:{
			bClick = true;
			// moveUI returns true only when the knob actually moved; the map may then rotate and
			// the state becomes dragged.
			if(moveUI(mSpeedUIInfo,event.getX(),event.getY())){
				adjust();
				mSpeedUIInfo.nState = 2;
				invalidate();
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:{
			// Only a drag changes speed; a tap just starts recovery and the 2-second highlight
			// timeout. removeMessages first leaves at most one pending message of each kind.
			if(mSpeedUIInfo.nState == 2){
				onSpeed();
			}
			mHandler.removeMessages(RECOVERXY);
			mHandler.sendEmptyMessageDelayed(RECOVERXY, 10);
			mHandler.removeMessages(CLICK);
			mHandler.sendEmptyMessageDelayed(CLICK, 2000);
		}
			break;

		default:
			break;
		}
		return true;
	}
	/**
	 * 求出点1指向点2的角度  x轴正半轴角度为0 逆时针旋转角度逐渐变小如 -90度，顺时针角度逐渐变大  如  90度
	 * 返回角度 -180到180
	 * */
	private double angle(double y1,double x1,double y2,double x2){
		// Arguments come as (y, x) and screen y grows downward, so pointing up gives -90 and down
		// gives 90. Equal x returns ±90 without atan2. Example: 30 px right and 30 px above home
		// gives atan2(-30, 30) = -45.
		double angle = 0;
		if(x1 != x2){
			angle = Math.atan2(y1-y2, x1-x2)*180/Math.PI;
		}else{
			if(y1 > y2){
				angle = 90;
			}else{
				angle = -90;
			}
		}
		return angle;
	}
	
	private void adjust(){
		if(ConfigInfo.mBigView == EViewType.map){
			if(ConfigInfo.isOpenMapAdjust != 0){
				double angle = angle(mSpeedUIInfo.mCurrentPoint.y,mSpeedUIInfo.mCurrentPoint.x,
			                         mSpeedUIInfo.mPoint.y,mSpeedUIInfo.mPoint.x);
				// Right drags (within ±30) add one and left drags (below -150 or from 150)
				// subtract one per accepted move event, clamped to -180..180.
				if(angle < -150){
					ConfigInfo.nMapDegrees--;
					if(ConfigInfo.nMapDegrees < -180){
						ConfigInfo.nMapDegrees = -180;
					}
				}else if(angle < -120){
					
				}else if(angle < -60){
					
				}else if(angle < -30){
					
				}else if(angle < 30){
					ConfigInfo.nMapDegrees++;
					if(ConfigInfo.nMapDegrees > 180){
						ConfigInfo.nMapDegrees = 180;
					}
				}else if(angle < 60){
					
				}else if(angle < 120){
					
				}else if(angle < 150){
					
				}else if(angle <= 180){
					ConfigInfo.nMapDegrees--;
					if(ConfigInfo.nMapDegrees < -180){
						ConfigInfo.nMapDegrees = -180;
					}
				}else if(angle == 180){
				}
				Log.i(TAG, "BD_ROUTE_VIEW_DEGREES," + "nMapDegrees = " + ConfigInfo.nMapDegrees);
			}
		}
	}
	
	private void onSpeed(){
		double angle = angle(mSpeedUIInfo.mCurrentPoint.y,mSpeedUIInfo.mCurrentPoint.x,
                             mSpeedUIInfo.mPoint.y,mSpeedUIInfo.mPoint.x);
		// Only two sectors act: -120 to -60 (up) adds speed and 60 to 120 (down) lowers it, so the
		// -45 example does nothing.
		if(angle < -150){
         
		}else if(angle < -120){
           
		}else if(angle < -60){
        	addSpeed();
		}else if(angle < -30){
            
		}else if(angle < 30){
            
		}else if(angle < 60){
        	
		}else if(angle < 120){
           minusSpeed();
		}else if(angle < 150){
            
		}else if(angle < 180){
            
		}else if(angle == 180){
			
		}else if(angle > 180){
		}
		
		
	}
	
	private void addSpeed(){
		int nSpeed = FishService.getOb().mShipInfo.nSpeed;
		nSpeed++;
		// Speed stays within 0..3: from 2 it becomes 3, and from 3 the 4 is set back to 3.
		if(nSpeed > 2){
			nSpeed = 3;
		}
		int nDir = FishService.getOb().mShipInfo.nDirection;
		// A zero direction becomes 16 before the increase. Both values are written to the shared
		// ship info, then pushed with updateShipSpeed.
		if(nDir == 0){
			FishService.getOb().mShipInfo.nDirection = 16;
		}
		FishService.getOb().mShipInfo.nSpeed = nSpeed;
		FishService.getOb().updateShipSpeed();
	}
	
	private void minusSpeed(){
		int nSpeed = FishService.getOb().mShipInfo.nSpeed;
		nSpeed--;
		// Speed floors at 0.
		if(nSpeed < 0){
			nSpeed = 0;
		}
		FishService.getOb().mShipInfo.nSpeed = nSpeed;
		FishService.getOb().updateShipSpeed();
	}
	
	private boolean moveUI(MoveUIInfo ui, float xx, float yy){
		//每次移动需要做是否再有效范围内处理。
		boolean bMove = false;
		if(ui.mPoint == null){
			return bMove;
		}
		float len = xx - ui.nClickX;
		float len2 = yy - ui.nClickY;
		// Moves of 5 px or less on both axes are ignored. The touch reference only advances when a
		// move passes, so small steps add up until one exceeds 5 px.
		if (Math.abs(len) > 5 || Math.abs(len2) > 5) {
			ui.nClickX = xx;
			ui.nClickY = yy;
			// The finger's delta is applied to the knob, so the knob moves relative to its
			// position rather than jumping under the finger.
			float nCandidateX = ui.mCurrentPoint.x + len;
			float nCandidateY = ui.mCurrentPoint.y + len2;
			double dis = getTwoPointDis(nCandidateX, nCandidateY, ui.mPoint.x, ui.mPoint.y);
			
			if (dis <= Math.abs(ui.nMoveMaxLen)) {//移动范围
				ui.mCurrentPoint.x = nCandidateX;
				ui.mCurrentPoint.y = nCandidateY;
				bMove = true;
			}else if(nCandidateX < 0 || nCandidateY < 0||
					nCandidateX > ContextUtil.getWidth()|| 	
					nCandidateY > ContextUtil.getHeight()){
					
				Log.i(TAG, "xy error x=" +nCandidateX + 
							",y=" + nCandidateY+
							",w=" + ContextUtil.getWidth()+
							",h=" + ContextUtil.getHeight());
			}else{
				//圆心为ui.mPoint
				/*<<--计算直线与圆的交点（只取移动距离在最大半径之内的点）-->>*/
				PointF fp = getPointF(ui.mPoint.x, ui.mPoint.y, ui.nMoveMaxLen, ui.mPoint.x, ui.mPoint.y, nCandidateX, nCandidateY);
				
				ui.mCurrentPoint.x = fp.x;
				ui.mCurrentPoint.y = fp.y;
				bMove = true;
			}
		}
		return bMove;
	}
	
	private void recoverXY(MoveUIInfo ui) {
		// Counts axes that have snapped home this tick.
		int nState = 0;  
		float dx =  ui.mPoint.x - ui.mCurrentPoint.x;
		float dy =  ui.mPoint.y - ui.mCurrentPoint.y;
		// Each axis moves 25 px toward home per tick and snaps once within 30 px; e.g. 80 px right
		// goes 55, 30, 5, then 0.
		if(dx<0){
			if(dx > -30.0f){
				ui.mCurrentPoint.x = ui.mPoint.x;
				nState++;
			}else{
				ui.mCurrentPoint.x-=25;
			}
		}else{
			if(dx < 30){
				ui.mCurrentPoint.x = ui.mPoint.x;
				nState++;
			}else{
				ui.mCurrentPoint.x+=25;
			}
		}
		
		if(dy<0){
			if(dy > -30.0f){
				ui.mCurrentPoint.y = ui.mPoint.y;
				nState++;
			}else{
				ui.mCurrentPoint.y-=25;
			}
		}else{
			if(dy < 30){
				ui.mCurrentPoint.y = ui.mPoint.y;
				nState++;
			}else{
				ui.mCurrentPoint.y+=25;
			}
		}
		invalidate();
		// Re-posts every 5 ms until both axes snap, then state 0 restores the normal background.
		if(nState<2){
			mHandler.sendEmptyMessageDelayed(RECOVERXY, 5);
		}else{
			mSpeedUIInfo.nState = 0;
		}
	}
	
	/**
	 * 已知圆心、半径，和直线上2个点，求直线与圆的交点（只取移动距离在最大半径之内的点）
	 * PointF
	 * @param cx
	 * @param cy
	 * @param cr  圆半径.
	 * @param spx  直线上点1x.
	 * @param spy  直线上点1y.
	 * @param epx   直线上点2x
	 * @param epy   直线上点2y
	 * @return
	 */
	private PointF getPointF(float cx,float cy,float cr,float spx,float spy,float epx,float epy){
		//求直线与圆交点，基本思路计算直线方程，然后与圆方程联立，简化后：a=1+k*k;b=2*k*n-2*cx-2*k*cy; c=cx*cx-cr*cr+n*n-2*n*cy+cy*cy;再用求根公式。。。。  
		PointF point = new PointF();
		float a,b,c,k,n;
		// Lines within 1 px of vertical skip the slope form, where k would grow without bound.
		if(Math.abs(epx-spx)>1){
			k = (epy-spy)/(epx-spx);
			n = epy - k*epx;
			a = 1+k*k;
			b = 2*k*n-2*cx-2*k*cy;
			c = cx*cx-cr*cr+n*n-2*n*cy+cy*cy;
			// Example: center (100,100), radius 50, end (160,100) gives k 0, n 100, a 1, b -200, c
			// 7500, and roots 150 and 50.
			float y0 = (float) Math.sqrt(b*b-4*a*c);
			float nx1 = (-b+y0)/(2*a);
			float ny1 = k*nx1+n;
			
			float nx2 = (-b-y0)/(2*a);
			float ny2 = k*nx2+n;
			
			double d1 = getTwoPointDis(nx1, ny1, epx, epy);
			double d2 = getTwoPointDis(nx2, ny2, epx, epy);
			
			// The root nearer the end point is on the candidate's side, so (150,100) is chosen in
			// the example.
			if(d1< d2){
				point.x = nx1;
				point.y = ny1;
			}else{
				point.x = nx2;
				point.y = ny2;
			}
			
		}else{
			// x stays at the end point and y is clamped to the circle's vertical extent.
			Log.i(TAG, "edx = " +epx + ",stx = " + spx +" <><><><>");
			point.x = epx;
			if(epy < cy-cr){
				point.y = cy - cr;
			}else if(epy > cy + cr){
				point.y = cy + cr;
			}else{
				point.y = epy;
			}
		}
		return point;
	}
	
	private double getTwoPointDis(float x1,float y1,float x2,float y2){
		return Math.abs(Math.sqrt(Math.pow(x1-x2,2)+Math.pow(y1-y2, 2)));
	}
	
	private int getTextHeight(String text) {  
		  Rect rect = new Rect();  
		  // Height of the text's tight bounds, used to center the digits vertically.
		  mTextPaint.getTextBounds(text, 0, text.length(), rect);  
		  return rect.height();  
		} 
}

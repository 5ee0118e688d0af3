/*
 * Draws a joystick: a round knob that can be dragged around a fixed center on a background image.
 * The knob's angle from the center becomes a ship movement command for FishService. While
 * dragging, the view redraws on every accepted move but sends commands at most every 100 ms. On
 * release, one last command is sent, then a RECOVERXY message chain slides the knob back to center
 * in 25 px steps every 5 ms. Once centered, it sends a final speed-0 command. A CLICK message
 * clears the pressed background 2 s after release. When the ship speed is positive, a small dot
 * marks the ship's current direction code. The center is fixed once, on the first layout.
 */
package com.welvivel.fishfinder.tsbk.view.ship;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.MoveUIInfo;
import com.welvivel.fishfinder.info.ShipInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EDevType;
import com.welvivel.fishfinder.tsbk.enums.EShipAction;
import com.welvivel.fishfinder.tsbk.enums.ESmallViewType;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;

public class OriButtonView extends View {

	private static final String TAG = "OrientationView";
	private Bitmap mBgBitmap,mOriBitmap,mClickBgBitmap;
	private MoveUIInfo mOriUIInfo;
	/**
	 * True while the pressed background is shown. It is cleared by the delayed CLICK message.
	 */
	private boolean bClick = false;
	private static final int nPadding = 16;
	/**
	 * Time of the last direction update sent during a drag, used to throttle updates.
	 */
	private long nMoveTime;
	private static final int RECOVERXY = 1;
	private static final int CLICK = 2;
	private static final int UPDATE_SHIP = 3;
	private Paint mTextPaint;
	
	public OriButtonView(Context context) {
		super(context);
		init();
	}
	public OriButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init(){
		mBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.direction_bg);// 背景
		mOriBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.round_btn);// 可控制的button
		mClickBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.direction_d_bg);// 点击状态
		
		
		mOriUIInfo = new MoveUIInfo();
		// The largest distance the knob may move from the center equals the knob's width. Example:
		// a 100 px knob can travel 100 px.
		mOriUIInfo.nMoveMaxLen = mOriBitmap.getWidth();
		mOriUIInfo.nWidth = mOriBitmap.getWidth();
		mOriUIInfo.nHeight = mOriBitmap.getHeight();
		
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setStrokeWidth(2);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The center is computed on the first layout only, so later layouts keep the original
		// point.
		if(mOriUIInfo.mPoint != null){
			return;
		}
		float nOriX = (float) ((right - left)/2.0);
		// The center sits topOffset (30) pixels below the view's middle. The field is set by its
		// initializer before any layout runs.
		float nOriY = (float) ((bottom - top)/2.0 + topOffset);
		// 确定中心点,放进UI对象类
		nViewWidth = right - left;
		nViewHeight = bottom - top;
		mOriUIInfo.mPoint = new PointF(nOriX,nOriY);
		mOriUIInfo.mCurrentPoint = new PointF(nOriX,nOriY);

		Log.i(TAG, "width = "+nViewWidth+",height = "+nViewHeight+",X="+nOriX+",y="+nOriY);
	}
	private int nViewWidth,nViewHeight;
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if(mOriUIInfo.mPoint == null){
			return;
		}
		// The pressed background is shown while highlighted, or while nState shows a touch or drag
		// (1 or 2) or a return still in progress.
		if(bClick || mOriUIInfo.nState != 0){
			int x = (int) (mOriUIInfo.mPoint.x - mClickBgBitmap.getWidth()/2.0);
			int y = (int) (mOriUIInfo.mPoint.y - mClickBgBitmap.getHeight()/2.0);
			canvas.drawBitmap(mClickBgBitmap, x, y, null);// 显示点击状态
		}else{
			int x = (int) (mOriUIInfo.mPoint.x - mBgBitmap.getWidth()/2.0);
			int y = (int) (mOriUIInfo.mPoint.y - mBgBitmap.getHeight()/2.0);
			canvas.drawBitmap(mBgBitmap, x, y, null);// 显示普通状态
		}
		
		// A knob position outside the view bounds is snapped back to the center before drawing.
		if(mOriUIInfo.mCurrentPoint.x < 0 || mOriUIInfo.mCurrentPoint.y < 0 
				|| mOriUIInfo.mCurrentPoint.x > nViewWidth || mOriUIInfo.mCurrentPoint.y > nViewHeight){
			Log.e(TAG, "xy error x="+mOriUIInfo.mCurrentPoint.x+",y="+mOriUIInfo.mCurrentPoint.y);
			mOriUIInfo.mCurrentPoint.x = mOriUIInfo.mPoint.x;
			mOriUIInfo.mCurrentPoint.y = mOriUIInfo.mPoint.y;
		}
		float nX = mOriUIInfo.mCurrentPoint.x - mOriUIInfo.nWidth/2;
		float nY = mOriUIInfo.mCurrentPoint.y - mOriUIInfo.nHeight/2;
		// Diagonal dots are offset by a quarter of the knob width on both axes.
		int r = mOriUIInfo.nWidth/4;// 1/4直径的长度
		ShipInfo shipInfo = FishService.getOb().mShipInfo;
		// Picks the dot position from the direction code. Code 0 is the center; 16, 0x90, 0xA0 and
		// 0xB0 are near the top; 32, 48 and 64 are the bottom, left and right edges; 80 to 128 are
		// the diagonals. Any other code draws no dot.
		if(shipInfo.nSpeed > 0){
			switch (shipInfo.nDirection) {
			case 0:
				canvas.drawCircle(mOriUIInfo.mPoint.x, mOriUIInfo.mPoint.y, nPadding, mTextPaint);
				break;
			case 16:
			case 0x90:
			case 0xA0:
			case 0xB0:
				canvas.drawCircle(mOriUIInfo.mPoint.x, mOriUIInfo.mPoint.y - mOriUIInfo.nWidth/2+25.6f, nPadding, mTextPaint);
				break;
			case 32:// 向后
				canvas.drawCircle(mOriUIInfo.mPoint.x, mOriUIInfo.mPoint.y + mOriUIInfo.nWidth/2 - 25.6f, nPadding, mTextPaint);
				break;
			case 48:// 向左
				canvas.drawCircle(mOriUIInfo.mPoint.x - mOriUIInfo.nWidth/2+25.6f, mOriUIInfo.mPoint.y, nPadding, mTextPaint);
				break;
			case 64:// 向右
				canvas.drawCircle(mOriUIInfo.mPoint.x + mOriUIInfo.nWidth/2 - 25.6f, mOriUIInfo.mPoint.y, nPadding, mTextPaint);
				break;
			case 80:// 左前
				canvas.drawCircle(mOriUIInfo.mPoint.x - r, mOriUIInfo.mPoint.y - r, nPadding, mTextPaint);
				break;
			case 96:// 右前
				canvas.drawCircle(mOriUIInfo.mPoint.x + r, mOriUIInfo.mPoint.y - r, nPadding, mTextPaint);
				break;
			case 112:// 左后
				canvas.drawCircle(mOriUIInfo.mPoint.x - r, mOriUIInfo.mPoint.y + r, nPadding, mTextPaint);
				break;
			case 128:// 右后
				canvas.drawCircle(mOriUIInfo.mPoint.x + r, mOriUIInfo.mPoint.y + r, nPadding, mTextPaint);
				break;
			}
		}
		// The knob is drawn last so it covers the background and the dot.
		canvas.drawBitmap(mOriBitmap, nX, nY, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are refused unless the device type is SHIP or unknown. Returning false lets the
		// event pass to other views.
		if(ConfigInfo.nDeviceType != EDevType.SHIP && ConfigInfo.nDeviceType != EDevType.unknown){
			return false;
		}
		int action = event.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			// There is no center before the first layout, so presses are declined until then.
			if(mOriUIInfo.mCurrentPoint == null){
				return false;
			}
			float x = event.getX();
			float y = event.getY();
			float nX = mOriUIInfo.mCurrentPoint.x - mOriUIInfo.nWidth/2;
			float nY = mOriUIInfo.mCurrentPoint.y - mOriUIInfo.nHeight/2;
			
			// A press counts when it lies within the knob's horizontal span and below the knob's
			// top edge. No lower y limit is checked.
			if(x > nX && x < nX + mOriUIInfo.nWidth){
				if(y > nY){
					mOriUIInfo.nClickX = x;
					mOriUIInfo.nClickY = y;
					mOriUIInfo.nState = 1;
					// With the small view hidden, the pressed look shows at once. Otherwise an
					// existing highlight is set to clear in 2 s.
					if(ConfigInfo.mSmallStatus == ESmallViewType.hide){
						bClick = true;
						invalidate();
					}else if(bClick){
						bClick = false;
						mHandler.removeMessages(CLICK);
						mHandler.sendEmptyMessageDelayed(CLICK, 2000);
					}
					// Returning true claims the gesture, so the later MOVE and UP events come to
					// this view.
					return true;
				}
			}
			// For a press outside the knob, a pending highlight is scheduled to clear and the
			// gesture is declined.
			if(bClick){
				bClick = false;
				mHandler.removeMessages(CLICK);
				mHandler.sendEmptyMessageDelayed(CLICK, 2000);
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Sends the release position as a final command, then starts the return animation.
			// Removing earlier messages first keeps two animation chains from running at once.
			updateOrientation();
			mHandler.removeMessages(RECOVERXY);
			mHandler.sendEmptyMessageDelayed(RECOVERXY, 5);
			mHandler.removeMessages(CLICK);
			mHandler.sendEmptyMessageDelayed(CLICK, 2000);
			break;
		case MotionEvent.ACTION_MOVE:
			if(moveUI(mOriUIInfo, event.getX(), event.getY())){
				bClick = true;
				mOriUIInfo.nState = 2;// 移动
				long nNewTime = System.currentTimeMillis();
				long nOffTime = nNewTime - nMoveTime;
				invalidate();// 重画
				// Redraws on every accepted move, but sends a direction only when more than 100 ms
				// have passed since the last one.
				if(nOffTime > 100){
					nMoveTime = System.currentTimeMillis();
					updateOrientation();// 更新位置
				}
			}
			break;
		}
		return true;
	}
	/***
	 * 移动UI
	 * @return 是否被移动
	 */
	private boolean moveUI(MoveUIInfo info,float nClickX,float nClickY){
		if(info.mPoint == null){
			return false;
		}
		// Offsets are measured from the last accepted touch point, not from the previous event.
		float mOffX = nClickX - info.nClickX;
		float mOffY = nClickY - info.nClickY;
		// Moves of 5 px or less on both axes are ignored and the reference point is kept, so small
		// steps add up. Example: two moves of 3 px give a 6 px offset, which is accepted.
		if(Math.abs(mOffX) > 5 || Math.abs(mOffY) > 5){
			// 超出最大半径时,取圆上的交点
			info.nClickX = nClickX;
			info.nClickY = nClickY;
			float nLastX = info.mCurrentPoint.x + mOffX;
			float nLastY = info.mCurrentPoint.y + mOffY;
			double ds = getTwoPointDis(nLastX,nLastY,info.mPoint.x,info.mPoint.y);
			// Within the radius, the knob follows the finger exactly.
			if(ds <= Math.abs(info.nMoveMaxLen)){
				info.mCurrentPoint.x = nLastX;
				info.mCurrentPoint.y = nLastY;
			}else{
				// A proposed point outside the screen is rejected, and the knob stays where it is.
				if(nLastX < 0 || nLastY < 0 || nLastX > ContextUtil.getWidth() || nLastY > ContextUtil.getHeight()){
					Log.i(TAG, "xy error x="+nLastX+",y="+nLastY+",w="+ContextUtil.getWidth()+",h="+ContextUtil.getHeight());
					return false;
				}
				// Beyond the radius, the knob is clamped to the circle point on the line from the
				// center toward the proposed point.
				PointF ptE = getPointF(info.mPoint.x,info.mPoint.y,info.nMoveMaxLen,
						info.mPoint.x,info.mPoint.y,
						nLastX,nLastY);
				info.mCurrentPoint.x = ptE.x;
				info.mCurrentPoint.y = ptE.y;
			}

			return true;
		}
		return false;
	}
	/**
	 * 根据方向,更新船的状态
	 */
	private void updateOrientation(){
		// Forward is the fallback if no branch matches.
		EShipAction dir = EShipAction.M_FORWARD;
		// Screen y grows downward, so dragging up gives about -90 (forward), right gives 0 (right)
		// and down gives 90 (backward). A knob exactly at center gives -90, so M_FORWARD is sent
		// with speed 0.
		double a = angle(mOriUIInfo.mCurrentPoint.y,mOriUIInfo.mCurrentPoint.x,
				mOriUIInfo.mPoint.y,mOriUIInfo.mPoint.x);
		// Only the four diagonal sectors send speed 30; straight directions send 0.
		int nSpeed = 0;
		if(a < -150){// 左拐
			dir = EShipAction.M_LEFT;
		}else if(a < -120){// 左前
			dir = EShipAction.M_LEFT_FORWARD;
			nSpeed = 30;
		}else if(a < -60){// 前
			Log.i(TAG, "sonar 直前....");
			dir = EShipAction.M_FORWARD;
		}else if(a < -30){// 右前
			dir = EShipAction.M_RIGHT_FORWARD;
			nSpeed = 30;
		}else if(a < 30){// 右拐
			dir = EShipAction.M_RIGHT;
		}else if(a < 60){// 右后
			Log.i(TAG, "右后....");
			dir = EShipAction.M_RIGHT_BACKWARD;
			nSpeed = 30;
		}else if(a < 120){// 后退
			dir = EShipAction.M_BACKWARD;
		}else if(a < 150){// 左后
			dir = EShipAction.M_LEFT_BACKWARD;
			nSpeed = 30;
		}else if(a <= 180){// 左拐
			dir = EShipAction.M_LEFT;
		}
		FishService.getOb().updateShipDirection(dir, nSpeed);
	}
	private double angle(double y1, double x1,double y2,double x2){
		if( x1 != x2){
			return Math.atan2(y1-y2, x1 - x2) * 180.0 / Math.PI;
		}else{
			return y1 > y2 ? 90:-90;
		}
	}
	/***
	 * 恢复中心点
	 */
	private void recoverXY(MoveUIInfo info){
		// Each axis steps 25 px toward the center and snaps once within 30 px. Example: an x
		// offset of 80 goes to 55, then 30, then 5, and snaps on the fourth call.
		float mOffX = info.mPoint.x - info.mCurrentPoint.x;
		float mOffY = info.mPoint.y - info.mCurrentPoint.y;
		int nCount = 0;// 中心点标记，如果2个都相同，则结束
		if(mOffX < 0 ){
			if(mOffX > -30){
				nCount ++;
				info.mCurrentPoint.x = info.mPoint.x;
			}else{
				info.mCurrentPoint.x -= 25;
			}
		}else{
			if(mOffX < 30){
				info.mCurrentPoint.x = info.mPoint.x;
				nCount ++;
			}else{
				info.mCurrentPoint.x += 25;
			}
		}
		if(mOffY < 0){
			if(mOffY > -30){
				nCount++;
				info.mCurrentPoint.y = info.mPoint.y;
			}else{
				info.mCurrentPoint.y -= 25;
			}
		}else{
			if( mOffY < 30){
				nCount ++;
				info.mCurrentPoint.y = info.mPoint.y;
			}else{
				info.mCurrentPoint.y += 25;
			}
		}

		invalidate();
		// The step is rescheduled every 5 ms until both axes have snapped.
		if(nCount < 2){
			mHandler.sendEmptyMessageDelayed(RECOVERXY, 5);
		}else{
			
			mOriUIInfo.nState = 0;
			
			Log.i(TAG, "sonar dir=" + Integer.toHexString(FishService.getOb().mShipInfo.nDirection));
			// Once centered, a stop is sent if the ship's direction code is 0x20 (the value 32
			// handled in draw). Any other code gets forward with speed 0.
			if(FishService.getOb().mShipInfo.nDirection == 0x20){
				FishService.getOb().updateShipDirection(EShipAction.M_STOP, 0);
			}else{
				FishService.getOb().updateShipDirection(EShipAction.M_FORWARD, 0);
			}
		}
	}
	/**
	 *   设A(ax,ay)为已知点，set:(x-a)*(x-a)+(y-b)*(y-b)=R*R 为圆的方程k
	 *  d:y=ex+f为直线的方程
	 */
	private PointF getPointF(float a,float b,float r,
			float stx,float sty,float edx,float edy){
		// =====联立方程组求解如下
	    // ( k:(x-a)*(x-a)+(y-b)*(y-b)=R*R
	    // ( d:y=ex+f 
		// B（x1,y1）,A（x2,y2）,两点间距离为:sqrt((x1-x2)^2+(y1-y2)^2)
		// 得 A (stx,sty). B(edx,edy)
		PointF result = new PointF();
		// The line through the center (a, b) and the proposed point is put into the circle
		// equation, giving f1·x² − f2·x + r0 = 0. Example: center (100,100), r 50, point
		// (200,100): the roots are 150 and 50, and (150,100) is closer to the point, so it is
		// chosen.
		if(Math.abs(edx - stx) > 1){
			float e=(edy-sty)/(edx-stx);// 连线斜率
			float f=edy-e*edx;
			float f0=f-b;
			float f1=e*e+1;
			float f2=2*a-2*e*f0;
			
			float r0 = a*a+f0*f0-r*r;
			float sq = (float) Math.sqrt(f2*f2 - 4*f1*r0);
			float r1 = (f2 + sq)/(2*f1);// x1
			float r2 = (f2 - sq)/(2*f1);// x2
			float dx = e*r1+f;
			float dy = e*r2+f;
			// 求点A,B的两点距离,选择小于的
			if(getTwoPointDis(r1, dx, edx, edy) < getTwoPointDis(r2, dy, edx, edy)){
				result.x = r1;
				result.y = dx;
			}else{
				result.x = r2;
				result.y = dy;
			}
		}else{// 横坐标一致时
			Log.i(TAG, "edx = "+edx+",stx = "+stx+" <><><><>");
			// 符合上下移动
			result.x = edx;
			if(edy < b - r){
				result.y = b - r;
			}else if(edy > b + r){
				result.y = b + r;
			}else{
				result.y = edy;
			}
		}
		return result;
	}
	private double getTwoPointDis(float x1,float y1,float x2,float y2){
		return Math.abs(Math.sqrt(Math.pow(x1 - x2, 2) 
				+ Math.pow(y1 - y2, 2)));
	}
	/**
	 * 中心点的纵向偏移
	 */
	private int topOffset = 30;
	/**
	 * Messages run on the looper of the thread that built the view.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case RECOVERXY:
				recoverXY(mOriUIInfo);
				break;
			case CLICK:
				// The delayed CLICK message removes the pressed background and forces a redraw.
				bClick = false;
				invalidate();
				break;
				
			}
			
		}
		
	};
}

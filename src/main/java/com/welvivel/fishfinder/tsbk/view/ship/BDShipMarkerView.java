/*
 * Draws map pins over a Baidu or Google map. On each draw it takes the current map from MapManager
 * and converts stored latitude/longitude points to screen pixels through that map's projection. It
 * then paints a labelled pin for each planned point and a centered pin for the fishing marker held
 * in FishService. The plan list is reloaded from DB only when ConfigInfo.bUpdatePointData is
 * raised, and update() must be called to trigger a redraw after data changes.
 */
package com.welvivel.fishfinder.tsbk.view.ship;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.db.DB;
import com.welvivel.fishfinder.tsbk.enums.EMapType;
import com.welvivel.fishfinder.tsbk.map.MapManager;

import java.util.ArrayList;

/*
 显示规划点与钓点标记
 */
public class BDShipMarkerView extends View {
    private static final String TAG = "BDShipMarkerView";

    /**
     * Ship and phone positions are stored by the setters, but onDraw paints neither of them.
     */
    private PLatLon mShipMarker;                
    private PLatLon mPhoneMarker;                

    
    /**
     * Heading stored by setDegrees; onDraw does not read it.
     */
    private double nShipDegrees;                

    /**
     * Decoded once in the constructor; onDraw draws only mPlanBitmap, for both plan points and the
     * fishing marker.
     */
    private Bitmap mPhoneBitmap;    
    private Bitmap mShipBitmap;      
    private Bitmap mHomeBitmap;  
    private Bitmap mPlanBitmap; 
 
    private Paint mPaint;               
    private Paint mPPaint;
    private Paint mSPaint;
    private Paint mTextPaint;

    /**
     * Hold the map fetched by the latest onDraw; toScreenLocation reads them, so it works only
     * after onDraw has stored a map with a projection for the active map type.
     */
    private BaiduMap mBaiduMap;
    private GoogleMap mGoogleMap;
    //规划的多点坐标信息
    public ArrayList<PLatLon> mPlanList = new ArrayList<PLatLon>();

    /**
     * Builds four paints and decodes four drawables from the app resources, all kept for the
     * view's lifetime.
     */
    public BDShipMarkerView(Context context) {
        super(context);

        mPaint = new Paint();
        mPaint.setStrokeWidth(6);// 画笔宽度
        mPaint.setStyle(Paint.Style.STROKE);// 画笔属性是空心圆
        mPaint.setAntiAlias(true);// 去锯齿
        mPaint.setColor(Color.argb(255, 20, 153, 255));// 设置颜色

        // Intervals alternate on and off lengths: 0 on, 10 off, 35 on, 2 off, starting 1 pixel
        // into the pattern.
        mPaint.setPathEffect(new DashPathEffect(new float[] { 0, 10, 35, 2 }, 1));// 点画线

        mPPaint = new Paint();
        mPPaint.setStrokeWidth(6);
        mPPaint.setStyle(Paint.Style.STROKE);
        mPPaint.setAntiAlias(true);
        mPPaint.setColor(Color.GREEN);

        mTextPaint = new Paint();
        mTextPaint.setTextSize(26);
        mTextPaint.setStrokeWidth(2);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.BLACK);

        mSPaint = new Paint();
        mSPaint.setStrokeWidth(6);
        mSPaint.setStyle(Paint.Style.FILL);
        mSPaint.setAntiAlias(true);
        mSPaint.setColor(Color.argb(255, 255, 0, 255));


        // 外圈 手机坐标点
        mPhoneBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.gps_loc_icon);
        // 小三角 船只坐标点
        mShipBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.arrow_a);
        // 定位图标 第一次连接成功的位置坐标点
        mHomeBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ship_home);

        // This pin image is reused for plan points and for the fishing marker.
        mPlanBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.pin_b);
    }

    public void setShipLatlon(PLatLon tempMarker) {
        mShipMarker = tempMarker;
    }

    public void setPhoneLatLon(PLatLon tempMarker) {
        mPhoneMarker = tempMarker;
    }

    public void setDegrees(double temp) {
        nShipDegrees = temp;
    }

    //设置多点，未启用
    public void setPlanMarker(ArrayList<PLatLon> plist) {
    }

    /**
     * Returning true consumes touches so the map underneath cannot be dragged while
     * ConfigInfo.bLockMapMove is set. Otherwise touches pass through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //若是锁了地图，则拦截碰触事件
        return ConfigInfo.bLockMapMove;
    }


    //更新画的内容
    public void update() {
        // invalidate only queues a redraw; onDraw runs later on the UI thread.
        onInvalidate();
    }

    private void onInvalidate() {
        invalidate();
    }

    //画规划点与钓点标记
    @Override
    public void onDraw(Canvas canvas) {
        // Each branch returns before drawing if the map for the active type or its projection is
        // not ready, so toScreenLocation is never reached with a null map.
        if (ConfigInfo.eMapType == EMapType.baidu) {

            if (MapManager.getOb().mMapInfo == null ||
                    MapManager.getOb().mMapInfo.bd == null) {
                return;
            }
            mBaiduMap = MapManager.getOb().mMapInfo.bd.mMap;
            if (mBaiduMap == null || mBaiduMap.getProjection() == null) {
                return;
            }
        } else {

            if (MapManager.getOb().mMapInfo == null ||
                    MapManager.getOb().mMapInfo.gl == null) {
                return;
            }
            mGoogleMap = MapManager.getOb().mMapInfo.gl.mMap;
            if (mGoogleMap == null ||
                    mGoogleMap.getProjection() == null) {
                return;
            }
        }

        // The fishing marker is read before the reload block below nulls it, so a marker present
        // at the start of this frame is still drawn once.
        PLatLon temp = null;
        if(FishService.getOb().mShipInfo.mFishingMarker != null){
            temp = FishService.getOb().mShipInfo.mFishingMarker;
        }

        //碾动位线数据清空
        if(ConfigInfo.bUpdatePointData){
            // The flag is cleared first so the database is queried once per raise, not on every
            // frame.
            ConfigInfo.bUpdatePointData = false;
            FishService.getOb().mShipInfo.mFishingMarker = null;
            mPlanList = DB.getInstance().selectMarker(0,1000,"");
        }


        if(mPlanList.size() > 0){
             for (int i = 0; i < mPlanList.size(); i++) {
                Point pointf = toScreenLocation(mPlanList.get(i));
                //图钉底部对准坐标点
                int x = (pointf.x - (mPlanBitmap.getWidth() / 2) + 2);
                // For example, a 40x60 pin at screen point (100,200) gives x = 100-20+2 = 82 and y
                // = 200-60+4 = 144, so the pin tip lands near the point.
                int y = (pointf.y - (mPlanBitmap.getHeight() ) + 4);

                canvas.drawBitmap(mPlanBitmap, x, y, null);

                String s ="";
                // Points with nKeyId of -1 or lower are labelled by their 1-based position in the
                // list instead of their name.
                if(mPlanList.get(i).nKeyId > -1){
                    s  = "" + mPlanList.get(i).sName;
                }else{
                    s  = (i+1)+"";
                }

                // Text is centered horizontally on the point and uses y, the pin's top edge, as
                // its baseline, so the label sits just above the pin.
                canvas.drawText(s, (int) (pointf.x  - mTextPaint.measureText(s) / 2.0F),  y,
                        mTextPaint);
            }
        }

        if(temp != null){
            // 以下为定位点，图标居中
            Point pointP = toScreenLocation(temp);
            int x = (pointP.x - (mPlanBitmap.getWidth() / 2) );
            // Unlike plan pins, this pin is centered on the point: the same 40x60 pin at (100,200)
            // is drawn from (80,170).
            int y = (pointP.y - (mPlanBitmap.getHeight() / 2 ) ) ;
            Log.i("BDShipMarkerView","sonar draw x="+x+",y="+y);
            canvas.drawBitmap(mPlanBitmap, x, y,null);
        }
    }


    //根据经纬度获取坐标
    private Point toScreenLocation(PLatLon mtemp){
        // Needs the matching map field set by onDraw; the result is a pixel position in the map's
        // current view.
        if(ConfigInfo.eMapType == EMapType.baidu){
            LatLng tempLatLng = new LatLng(mtemp.nLat, mtemp.nLon);
            return mBaiduMap.getProjection().toScreenLocation(tempLatLng);
        }else{
            com.google.android.gms.maps.model.LatLng tempLatLng =
                    new com.google.android.gms.maps.model.LatLng(mtemp.nLat, mtemp.nLon);
            return mGoogleMap.getProjection().toScreenLocation(tempLatLng);
        }
    }
}

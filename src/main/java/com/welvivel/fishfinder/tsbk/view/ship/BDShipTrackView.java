/*
 * Keeps a shared, size-capped list of ship track points and draws it as one polyline over the
 * Baidu or Google map. updateList moves each new position halfway toward the previous one and
 * merges points lying on the same straight line, calling change() to mark the track dirty.
 * update() and touch() go through a counter so a redraw happens only while changes are pending.
 * onDraw projects the points to pixels, or clears the track when FishService raises its clear
 * flag.
 */
package com.welvivel.fishfinder.tsbk.view.ship;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EMapType;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;

import java.util.ArrayList;

/*
 船航线路径
 */
public class BDShipTrackView extends View {

    /**
     * Static, so the track survives recreating the view and every instance shares and edits the
     * same points.
     */
    private static ArrayList<PLatLon> mList = new ArrayList<>();

    private Paint mTPaint;
    private BaiduMap mBaiduMap;
    private GoogleMap mGoogleMap;

    /**
     * Redraws still allowed: change() sets 1, touch() sets 10, and each redraw through
     * onInvalidate spends one.
     */
    private int change = 1;
    private LatLng mLast = null;

    /**
     * When nonzero, collinear points always replace the last point instead of one being kept every
     * tenth time.
     */
    public int nAutoNav = 0;//1为自动模式，画航线要共位置更新
    /**
     * Consecutive collinear points merged since a point was last kept.
     */
    private int count = 0;

    /**
     * Reused across frames and reset at the start of every track draw.
     */
    private Path path = new Path();

    public BDShipTrackView(Context context) {
        super(context);

        mTPaint = new Paint();
        //航迹鱼探线 航线颜色和宽度
        mTPaint.setStrokeWidth(7);
        mTPaint.setStyle(Paint.Style.STROKE);
        mTPaint.setAntiAlias(true);
        mTPaint.setStrokeJoin(Paint.Join.ROUND);
        mTPaint.setColor(Color.argb(255, 243, 152, 0));
    }

    public void update() {
        onInvalidate();
    }

    public void change() {
        change = 1;
    }

    //加入新航迹点，直线上的点会被合并
    public void updateList(PLatLon tempMarker) {
        // With two or fewer points there is no line to test against, so the point is appended as
        // given.
        if (mList.size() > 2) {
            int n = mList.size();
            // One oldest point is dropped per call, so the list holds at most 2501 points after
            // the add.
            if (n > 2500) {  //超出上限则丢弃最早的点
                mList.remove(0);
                n = mList.size();
            }

            //只要缓存 2个点就可以了
            PLatLon lat2 = mList.get(n - 2);
            PLatLon lat1 = mList.get(n - 1);

            //新点取与上一点的中点
            tempMarker.nLat = (lat1.nLat + tempMarker.nLat) / 2;
            tempMarker.nLon = (lat1.nLon + tempMarker.nLon) / 2;

            // Signed difference, so any drop in angle also passes the < 20 test below.
            double dA1 = tempMarker.nAngle - lat1.nAngle;

            //1=line直线,0=offline不在线上
            int nOver = MapManager.getOb().overLine(lat2, lat1, tempMarker, 0.0000047);

            // A merge replaces the last point with the new one, extending the straight segment; in
            // manual mode count reaches 9 after nine merges, so the tenth collinear point is kept
            // as a new vertex.
            if (nOver == 1 && dA1 < 20) {
                //容许多差几个点 角度符合就不加入
                if (count > 8 && nAutoNav == 0) {
                    //加入点
                    count = 0;
                    mList.add(tempMarker);
                } else {
                    //删除多余点
                    count++;
                    mList.remove(n - 1);
                    mList.add(tempMarker);
                }
                change();
            } else {
                //角度大直接加点
                if (nOver == 0 || nOver == 1) {
                    count = 0;
                    mList.add(tempMarker);
                    change();
                }
            }
        } else {
            mList.add(tempMarker);
            change();
        }
    }


    private void onInvalidate() {
        // Redraws only while change is positive, so repeated update() calls without new points do
        // nothing.
        if (change > 0) {
            change--;
            invalidate();
        }
    }


    //触摸时允许连续重绘
    public void touch(MotionEvent event) {
        // Allows ten redraws so the track follows the map through several update() calls during a
        // gesture.
        change = 10;
        onInvalidate();
    }


    /**
     * Needs the matching map field set by onDraw; returns the pixel position in the map's current
     * view.
     */
    private Point toScreenLocation(PLatLon mtemp) {
        if (ConfigInfo.eMapType == EMapType.baidu) {
            LatLng tempLatLng = new LatLng(mtemp.nLat, mtemp.nLon);
            return mBaiduMap.getProjection().toScreenLocation(tempLatLng);
        } else {
            com.google.android.gms.maps.model.LatLng tempLatLng =
                    new com.google.android.gms.maps.model.LatLng(mtemp.nLat, mtemp.nLon);
            return mGoogleMap.getProjection().toScreenLocation(tempLatLng);
        }
    }

    /**
     * Returns without drawing until the active map and its projection exist, which
     * toScreenLocation requires.
     */
    @Override
    public void onDraw(Canvas canvas) {

        if (ConfigInfo.eMapType == EMapType.baidu) {

            if (MapManager.getOb().mMapInfo == null ||
                    MapManager.getOb().mMapInfo.bd == null) {
                return;
            }
            mBaiduMap = MapManager.getOb().mMapInfo.bd.mMap;
            if (mBaiduMap == null ||
                    mBaiduMap.getProjection() == null) {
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


        // One point cannot form a line; the clear flag is also handled only once two or more
        // points exist.
        if (mList.size() > 1) {

            //清线标志
            if (FishService.getOb().mShipInfo.bShipTrackClear == false) {
                path.reset();

                //原始的点
                Point point = toScreenLocation(mList.get(0));
                int nLastX = point.x;
                int nLastY = point.y;
                path.moveTo(nLastX,nLastY);

                // The first and last points are always included; middle points within 2 pixels on
                // both axes of the last vertex are skipped, e.g. (102,101) after (100,100) is
                // skipped while (103,100) is drawn.
                for (int i = 1; i < mList.size() - 1; i++) {
                    point = toScreenLocation(mList.get(i));
                    if (Math.abs(point.x - nLastX) > 2 || Math.abs(point.y - nLastY) > 2) { //距离太近的点跳过
                        path.lineTo(point.x, point.y);
                        nLastX = point.x;
                        nLastY = point.y;
                    }
                }
                point = toScreenLocation(mList.get(mList.size() - 1));
                path.lineTo(point.x, point.y);
                canvas.drawPath(path, mTPaint);
            } else {
                //清除航迹并提示
                mList.clear();
                // Resetting the flag lets the next points start a new track; the toast confirms
                // the clear.
                FishService.getOb().mShipInfo.bShipTrackClear = false;
                String tips = LanguageMg.getOb().getString(R.string.set_up_the_success);
                Toast.makeText(ContextUtil.getContext(), tips, Toast.LENGTH_SHORT).show();
            }
        }
    }
}

package com.welvivel.fishfinder.standin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

// Shared by the Baidu and Google map stand-ins: the plain map surface. Its backdrop colour tells
// normal from satellite; it projects with Web Mercator around its centre at its zoom and hands
// every touch, and each tap with the point under it, to its listener.
public class MapSurface extends View {
	public interface Listener {
		void onTap(double lat, double lon);
		default void onTouch(MotionEvent event) {}
	}

	public Listener listener;
	private int type = 1;
	private double lat, lon;
	private float zoom;
	private float downX, downY;

	public MapSurface(Context context) {
		super(context);
	}

	public void show(double lat, double lon, float zoom) {
		this.lat = lat;
		this.lon = lon;
		this.zoom = zoom;
		invalidate();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only a backdrop colour is drawn, with no map tiles, unlike the real map views, which
		// draw the map itself.
		canvas.drawColor(type == 2 ? 0xFF2E4034 : 0xFFF2EFE9);
	}

	// width of the whole world in pixels: 256 at zoom 0, doubling with each level
	private double world() {
		return 256 * Math.pow(2, zoom);
	}

	// Mercator y of a latitude, in world widths
	private static double mercator(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	public Point toScreen(double la, double lo) {
		return new Point((int) Math.round(getWidth() / 2.0 + (lo - lon) / 360 * world()),
				(int) Math.round(getHeight() / 2.0 - (mercator(la) - mercator(lat)) * world()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (listener == null) return true;
		listener.onTouch(e);
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
		} else if (e.getActionMasked() == MotionEvent.ACTION_UP && Math.hypot(e.getX() - downX, e.getY() - downY)
				< ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			double m = mercator(lat) - (e.getY() - getHeight() / 2.0) / world();
			listener.onTap(Math.toDegrees(Math.atan(Math.sinh(2 * Math.PI * m))),
					lon + (e.getX() - getWidth() / 2.0) / world() * 360);
		}
		return true;
	}
}

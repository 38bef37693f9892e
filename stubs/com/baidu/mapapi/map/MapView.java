// Stands in for the Baidu map SDK, a map service and renderer that cannot be had here.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;

/**
 * A view showing its BaiduMap: a plain ground with the markers' icons, and the info window's view
 * above them. A tap on a marker's icon goes to the map's marker-click listener.
 */
public class MapView extends ViewGroup {
	private final BaiduMap mMap;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mPaused;
	private boolean mDestroyed;

	public MapView(Context context) {
		super(context);
		mMap = new BaiduMap(this);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setBackgroundColor(0xFFF2EFE9);
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onResume() {
		mPaused = false;
	}

	public void onPause() {
		mPaused = true;
	}

	/** Clears the map; it shows nothing more. */
	public void onDestroy() {
		mDestroyed = true;
		mMap.clear();
	}

	public boolean isPaused() {
		return mPaused;
	}

	public boolean isDestroyed() {
		return mDestroyed;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		InfoWindow w = mMap.getInfoWindow();
		if (w != null) {
			View v = w.getView();
			Point p = mMap.getProjection().toScreenLocation(w.getPosition());
			int left = p.x - v.getMeasuredWidth() / 2;
			v.layout(left, p.y - v.getMeasuredHeight(), left + v.getMeasuredWidth(), p.y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Projection projection = mMap.getProjection();
		for (Marker m : mMap.getMarkers()) {
			if (m.mIcon != null) {
				Bitmap b = m.mIcon.getBitmap();
				Point p = projection.toScreenLocation(m.getPosition());
				canvas.drawBitmap(b, p.x - b.getWidth() / 2, p.y - b.getHeight(), null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - mDownX) <= mTouchSlop && Math.abs(event.getY() - mDownY) <= mTouchSlop) {
			Marker m = markerAt((int) event.getX(), (int) event.getY());
			BaiduMap.OnMarkerClickListener listener = mMap.getOnMarkerClickListener();
			if (m != null && listener != null) {
				listener.onMarkerClick(m);
			}
		}
		return true;
	}

	/** The topmost marker whose icon covers the point, or null. */
	private Marker markerAt(int x, int y) {
		Projection projection = mMap.getProjection();
		List<Marker> markers = mMap.getMarkers();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker m = markers.get(i);
			if (m.mIcon != null) {
				Bitmap b = m.mIcon.getBitmap();
				Point p = projection.toScreenLocation(m.getPosition());
				int left = p.x - b.getWidth() / 2;
				if (x >= left && x < left + b.getWidth() && y >= p.y - b.getHeight() && y < p.y) {
					return m;
				}
			}
		}
		return null;
	}
}

/*
 * Shows a fixed-size map plugin that sets its own absolute position and lists tappable markers.
 * addAnnotation takes a JSON array of points and adds one marker for each, all with the same icon.
 * It records each marker with its title in mMarkerList. A tap on a marker looks up that list and
 * shows a popup button with the title, and tapping the popup hides it. The MLPlugin hooks are
 * empty, so the host drives the map through onMapViewPause, onMapViewResume and onMapViewDestroy.
 */
package com.LansaLix.plugins.MLView.MLMapView;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.utils.MLLog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evtano.ydkj.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MYMapView extends AbsoluteLayout implements MLPlugin {
	public int mWidth = 0;
	public int mHeight = 0;
	public int mX = 0;
	public int mY = 0;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	/**
	 * Icon shared by every marker that resolve adds; onMapViewDestroy recycles it.
	 */
	BitmapDescriptor bd = null;
	/**
	 * Links each marker added by resolve to its title, so the click listener can find the text.
	 */
	private ArrayList<MapPointModel> mMarkerList = new ArrayList<MapPointModel>();
	protected InfoWindow mInfoWindow;
	/**
	 * Set only when the tapped marker is found in mMarkerList, so a tap on any other marker reuses
	 * the previous listener, or null.
	 */
	protected InfoWindow.OnInfoWindowClickListener listener;

	public MYMapView(int w, int h, final MLinkBaseActivity ctx) {
		super(ctx);
		this.mHeight = h;
		this.mWidth = w;
		bd = BitmapDescriptorFactory.fromResource(R.drawable.mlink_icon_gcoding);
		mMapView = new MapView(ctx);
		mMapView.setLayoutParams(new ViewGroup.LayoutParams(w, h));
		// mX and mY are still 0 here, so the map starts at the top-left corner of this layout.
		this.addView(mMapView, new AbsoluteLayout.LayoutParams(mWidth, mHeight,
				mX, mY));
		init(ctx);
	}

	private void init(final Context ctx) {
		mBaiduMap = mMapView.getMap();
		// The map starts at zoom level 14.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				Button button = new Button(ctx);
				button.setBackgroundResource(R.drawable.mlink_popup);
				LatLng ll = marker.getPosition();
				// Place the popup slightly above the marker icon
				Point p = mBaiduMap.getProjection().toScreenLocation(ll);
				// The shift is 47 pixels in screen space, then converted back to map coordinates,
				// so the gap on screen is the same at any zoom.
				p.y -= 47;
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
				if (mMarkerList.size() > 0) {
					for (MapPointModel m : mMarkerList) {
						// Markers are matched by reference against the Marker objects stored in
						// resolve.
						if (marker == m.mMarker) {
							button.setText(m.title);
							listener = new InfoWindow.OnInfoWindowClickListener() {
								public void onInfoWindowClick() {
									mBaiduMap.hideInfoWindow();
								}
							};
							break;
						}
					}
				}
				mInfoWindow = new InfoWindow(button, llInfo, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true tells the map that this listener handled the tap.
				return true;
			}

		});
	}

	public void addAnnotation(String data) {
		// Only the title list is emptied before parsing; this method does not remove markers
		// already drawn.
		mMarkerList.clear();
		resolve(data);
	}

	private void resolve(String json) {
		try {
			// Expects objects such as {"lat":39.9,"lon":116.4,"str":"A"}. A bad entry throws and
			// ends the loop, so earlier entries stay and later ones are skipped. If "str" is
			// missing, that marker is drawn but never added to the list.
			JSONArray items = new JSONArray(json);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				double lat = item.getDouble("lat");
				double lon = item.getDouble("lon");
				LatLng ll = new LatLng(lat, lon);
				OverlayOptions oo = new MarkerOptions().position(ll).icon(bd)
						.zIndex(5);
				MapPointModel point = new MapPointModel();
				point.mMarker = (Marker) mBaiduMap.addOverlay(oo);
				point.title = item.getString("str");
				mMarkerList.add(point);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MLLog.lua("map json is error!" + e.getMessage());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Ignores the bounds the parent passes in and uses the stored mX, mY, mWidth and mHeight
		// instead.
		super.onLayout(changed, this.mX, this.mY, this.mX + mWidth, this.mY
				+ mHeight);
		// When the bounds change, layout is called again with the stored frame so the view's own
		// position matches it.
		if (changed)
			this.layout(this.mX, this.mY, this.mX + mWidth, this.mY + mHeight);

	}

	/**
	 * Stores the new frame, resizes the inner map to fill it from 0,0 and asks for a new measure
	 * and layout pass.
	 */
	void setFrame_2(int x, int y, int width, int height) {
		this.mX = x;
		this.mY = y;
		this.mWidth = width;
		this.mHeight = height;
		mMapView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces the measured size with the stored width and height, whatever the specs allowed.
		this.setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	public int hashcode() {
		return this.hashCode();
	}

	@Override
	public void onPluginCreate() {
	}

	@Override
	public void onPluginDestroy() {
	}

	@Override
	public void onPluginPause() {
	}

	@Override
	public void onPluginResume() {
	}

	public void onMapViewDestroy() {
		// Destroys the map, empties the marker list and releases the shared icon.
		mMapView.onDestroy();
		mMarkerList.clear();
		if (bd != null) {
			bd.recycle();
		}
	}

	public void onMapViewResume() {
		mMapView.onResume();
	}

	public void onMapViewPause() {
		mMapView.onPause();
	}

	@Override
	public void onPluginStart() {
	}

}

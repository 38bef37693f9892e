// Stands in for the Baidu map SDK, a map service and renderer that cannot be had here.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** A view shown on the map with its bottom centre on a position; BaiduMap.showInfoWindow shows it. */
public class InfoWindow {
	private final View mView;
	private final LatLng mPosition;
	final OnInfoWindowClickListener mListener;

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		this.mView = view;
		this.mPosition = position;
		this.mListener = listener;
	}

	public View getView() {
		return mView;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}

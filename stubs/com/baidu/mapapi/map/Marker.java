// Stands in for the Baidu map SDK, a map service and renderer that cannot be had here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** An icon on the map whose bottom centre stands on its position. */
public class Marker extends Overlay {
	private final LatLng mPosition;
	final BitmapDescriptor mIcon;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
		super(zIndex);
		this.mPosition = position;
		this.mIcon = icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}

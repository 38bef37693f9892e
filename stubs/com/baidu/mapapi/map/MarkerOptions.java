// Stands in for the Baidu map SDK, a map service and renderer that cannot be had here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private int mZIndex;

	public MarkerOptions position(LatLng position) {
		this.mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.mZIndex = zIndex;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(mPosition, mIcon, mZIndex);
	}
}

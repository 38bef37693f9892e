// Stands in for the Baidu map SDK, a map service and renderer that cannot be had here.
package com.baidu.mapapi.model;

/** A point on the earth in degrees. */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}

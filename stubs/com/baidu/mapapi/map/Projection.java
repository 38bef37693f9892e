// Stands in for the Baidu map SDK, a map service and renderer that cannot be had here.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Turns points on the earth into the map view's pixels and back, by the Mercator projection of a
 * world 256 * 2^zoom pixels wide whose status target lies at the view's centre.
 */
public class Projection {
	private final double mWorld;
	private final double mLeft;
	private final double mTop;

	Projection(MapStatus status, int width, int height) {
		mWorld = 256 * Math.pow(2, status.zoom);
		mLeft = x(status.target.longitude) - width / 2.0;
		mTop = y(status.target.latitude) - height / 2.0;
	}

	private double x(double lon) {
		return (lon + 180) / 360 * mWorld;
	}

	private double y(double lat) {
		double phi = Math.toRadians(lat);
		return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2 * mWorld;
	}

	public Point toScreenLocation(LatLng ll) {
		return new Point((int) Math.round(x(ll.longitude) - mLeft), (int) Math.round(y(ll.latitude) - mTop));
	}

	public LatLng fromScreenLocation(Point p) {
		double lon = (p.x + mLeft) / mWorld * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (p.y + mTop) / mWorld))));
		return new LatLng(lat, lon);
	}
}

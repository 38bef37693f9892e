// Stands in for the Baidu map SDK, a map service and renderer that cannot be had here.
package com.baidu.mapapi.map;

/** A change of the map's status; made by MapStatusUpdateFactory. */
public class MapStatusUpdate {
	private final float mZoom;

	MapStatusUpdate(float zoom) {
		this.mZoom = zoom;
	}

	MapStatus apply(MapStatus status) {
		return new MapStatus(status.target, mZoom);
	}
}

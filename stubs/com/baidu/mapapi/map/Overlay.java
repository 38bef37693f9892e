// Stands in for the Baidu map SDK, a map service and renderer that cannot be had here.
package com.baidu.mapapi.map;

/** Something drawn over the map; overlays of a higher zIndex lie on top. */
public abstract class Overlay {
	final int mZIndex;

	Overlay(int zIndex) {
		this.mZIndex = zIndex;
	}
}

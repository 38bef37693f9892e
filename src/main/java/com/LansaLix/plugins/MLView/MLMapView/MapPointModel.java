/*
 * Links a map marker to the title shown in its popup.
 */
package com.LansaLix.plugins.MLView.MLMapView;

import com.baidu.mapapi.map.Marker;

public class MapPointModel {
	public Marker mMarker;
	public String title;
}

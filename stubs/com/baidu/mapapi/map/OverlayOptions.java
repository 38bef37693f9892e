// Stands in for the Baidu map SDK, a map service and renderer that cannot be had here.
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay makes an overlay from. */
public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}

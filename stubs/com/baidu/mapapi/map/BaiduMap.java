// Stands in for the Baidu map SDK, a map service and renderer that cannot be had here.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The map inside a MapView: its status, its overlays and the info window it shows. */
public class BaiduMap {
	private final MapView mMapView;
	private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private OnMarkerClickListener mMarkerClickListener;
	private InfoWindow mInfoWindow;

	BaiduMap(MapView mapView) {
		this.mMapView = mapView;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mStatus = update.apply(mStatus);
		mMapView.requestLayout();
		mMapView.invalidate();
	}

	public Projection getProjection() {
		return new Projection(mStatus, mMapView.getWidth(), mMapView.getHeight());
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		mOverlays.add(overlay);
		mMapView.invalidate();
		return overlay;
	}

	/** The markers from bottom to top: by zIndex, then in the order they were added. */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay o : mOverlays) {
			if (o instanceof Marker) {
				markers.add((Marker) o);
			}
		}
		Collections.sort(markers, new Comparator<Marker>() {
			public int compare(Marker a, Marker b) {
				return a.mZIndex - b.mZIndex;
			}
		});
		return markers;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.mMarkerClickListener = listener;
	}

	OnMarkerClickListener getOnMarkerClickListener() {
		return mMarkerClickListener;
	}

	/** Shows the window's view on the map in place of the one shown before. */
	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		mInfoWindow = infoWindow;
		final InfoWindow.OnInfoWindowClickListener listener = infoWindow.mListener;
		if (listener != null) {
			infoWindow.getView().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onInfoWindowClick();
				}
			});
		}
		mMapView.addView(infoWindow.getView());
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mMapView.removeView(mInfoWindow.getView());
			mInfoWindow = null;
		}
	}

	/** The info window shown on the map, or null. */
	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	void clear() {
		hideInfoWindow();
		mOverlays.clear();
		mMapView.invalidate();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}

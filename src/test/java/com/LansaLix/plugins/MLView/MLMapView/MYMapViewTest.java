/*
 * On page push, Lua creates a 300x400 MYMapView, adds two annotations and registers a Test
 * callback: code 1 adds annotations from its string, 2 pauses, 3 resumes and any other code
 * destroys the map. start() has to run first because it fills the fields every helper uses,
 * reaching the map through the root's first child. The tests tap markers with real touch events,
 * check the popup and the lifecycle calls, feed JSON that is partly broken and resize the view
 * with setFrame_2.
 */
package com.LansaLix.plugins.MLView.MLMapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.LansaLix.AppHost;
import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.core.MYLinkTemplate;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MYMapViewTest {
	AppHost host;
	MYLinkTemplate page;
	MapView mapView;
	BaiduMap map;

	void start() throws Exception {
		host = AppHost.start("MLNative.registerStatic('NavCtrl', function(code, seq, page, root)\n"
				+ " if code ~= 1 then return 0 end\n"
				+ " local m = luajava.new(MYMapView, 300, 400, page)\n"
				+ " root:addView(m)\n"
				+ " m:addAnnotation('[{\"lat\":39.915,\"lon\":116.404,\"str\":\"A\"},{\"lat\":39.92,\"lon\":116.41,\"str\":\"B\"}]')\n"
				+ " MLNative.registerStatic('Test', function(c, s)\n"
				+ "  if c == 1 then m:addAnnotation(s) elseif c == 2 then m:onMapViewPause()\n"
				+ "  elseif c == 3 then m:onMapViewResume() else m:onMapViewDestroy() end\n"
				+ " end)\n"
				+ "end)\n"
				+ "BaseActivityCore:getInstance():getNavCtrl():push(1, 1)\n");
		page = (MYLinkTemplate) host.top();
		// The MYMapView is the root's first child and wraps the MapView as its own first child.
		mapView = (MapView) ((MYMapView) page.rootView.getChildAt(0)).getChildAt(0);
		map = mapView.getMap();
	}

	/**
	 * Sends a Test callback and lets Lua run it; the string argument is used only by code 1.
	 */
	void test(int code, String arg) {
		BaseActivityCore.getInstance().callbackStatic("Test", code, new Object[] {arg});
		host.run();
	}

	/**
	 * Turns a point in map coordinates into window coordinates and sends a down and an up at that
	 * point through the page, so the touch goes through the normal dispatch.
	 */
	void tap(int x, int y) {
		int[] at = new int[2];
		mapView.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0));
		}
		host.run();
	}

	@Test
	public void markersShowTheirTitleInAPopupAboveThemThatHidesOnClick() throws Exception {
		start();
		List<Marker> markers = map.getMarkers();
		assertEquals(2, markers.size());
		assertEquals(39.92, markers.get(1).getPosition().latitude, 1e-9);
		Point p = map.getProjection().toScreenLocation(markers.get(1).getPosition());
		// Tapping 5 px above the marker's anchor lands on its icon, which sits above the anchor
		// point.
		tap(p.x, p.y - 5);
		Button popup = (Button) map.getInfoWindow().getView();
		assertEquals("B", popup.getText().toString());
		// The popup's bottom edge sits 47 px above the marker position and its centre lines up
		// with it horizontally.
		assertEquals(p.y - 47, popup.getBottom());
		assertEquals(p.x, (popup.getLeft() + popup.getRight()) / 2);
		popup.performClick();
		// Clicking the popup hides the info window and leaves no popup view inside the MapView.
		assertNull(map.getInfoWindow());
		assertEquals(0, mapView.getChildCount());

		// Codes 2, 3 and 4 pause, resume and destroy the map in turn, and destroying it also
		// removes its markers.
		test(2, null);
		assertTrue(mapView.isPaused());
		test(3, null);
		assertFalse(mapView.isPaused());
		test(4, null);
		assertTrue(mapView.isDestroyed());
		assertEquals(0, map.getMarkers().size());
	}

	@Test
	public void anItemWithoutLatIsLoggedAndTheMarkersBeforeItStay() throws Exception {
		start();
		// C is added, D has no lat and ends the loop, and E is never added, so two original
		// markers plus C make 3.
		test(1, "[{\"lat\":39.91,\"lon\":116.4,\"str\":\"C\"},{\"lon\":116.41,\"str\":\"D\"},"
				+ "{\"lat\":39.9,\"lon\":116.4,\"str\":\"E\"}]");
		assertEquals(3, map.getMarkers().size());
		assertEquals(39.91, map.getMarkers().get(2).getPosition().latitude, 1e-9);
		assertTrue(AppHost.luaPrints().get(AppHost.luaPrints().size() - 1).startsWith("map json is error!"));
		Point p = map.getProjection().toScreenLocation(map.getMarkers().get(2).getPosition());
		tap(p.x, p.y - 5);
		assertEquals("C", ((Button) map.getInfoWindow().getView()).getText().toString());
	}

	@Test
	public void setFrameResizesTheMap() throws Exception {
		start();
		MYMapView m = (MYMapView) mapView.getParent();
		// The arguments are x, y, width and height: the MYMapView moves to (10, 20) and the
		// MapView becomes 200x100.
		m.setFrame_2(10, 20, 200, 100);
		host.run();
		assertEquals("10,20 200x100", m.getLeft() + "," + m.getTop() + " " + mapView.getWidth() + "x" + mapView.getHeight());
	}
}

// Stands in for the Baidu map SDK, a map service and renderer that cannot be had here.
package com.baidu.mapapi.map;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptorFactory {
	/** The app's drawable decoded; null when it is no image. */
	public static BitmapDescriptor fromResource(int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(ActivityThread.currentApplication().getResources(), resId);
		return bitmap == null ? null : new BitmapDescriptor(bitmap);
	}
}

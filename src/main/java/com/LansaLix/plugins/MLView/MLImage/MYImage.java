package com.LansaLix.plugins.MLView.MLImage;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's image cache, keyed by path or url.
 */
public class MYImage {
	public static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	public static void clearImageOfKey(String path) {
		cache.remove(path);
	}

	public static void clearAllImageCache() {
		cache.clear();
	}
}

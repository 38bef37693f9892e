/*
 * Fetches images by url into MYImage's shared cache and shows them on image views. loadBitmap
 * answers a cache hit at once on the calling thread. On a miss, a pool thread downloads and
 * decodes the bytes, caches the bitmap and posts the view update to the main looper. That update
 * is dropped while setOnScreen has left any key marked off screen, so offScreen is shared between
 * setOnScreen's callers and the main thread and is locked on itself.
 */
package com.LansaLix.utils.ImageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.LansaLix.plugins.MLView.MLImage.MYImage;
import com.LansaLix.utils.MLLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from urls off the main thread into the image cache and sets them on their views.
 */
public class ImageWorker {
	/**
	 * At most two downloads run at once; further loads wait in the pool's queue.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(2);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Keys that are off screen; while any is, finished loads are not set. */
	private final Set<String> offScreen = new HashSet<String>();

	public static ImageWorker newInstance(Context ctx) {
		return new ImageWorker();
	}

	public void loadBitmap(final String url, final ImageView imageView) {
		Bitmap cached = MYImage.cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream is = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
					// A null decode is neither cached nor shown, so a later call for the url
					// downloads again.
					if (bitmap == null) {
						MLLog.e("ImageWorker: not an image " + url);
						return;
					}
					// Cached before the post, so the bitmap is kept even when the update below is
					// dropped.
					MYImage.cache.put(url, bitmap);
					mainHandler.post(new Runnable() {
						public void run() {
							synchronized (offScreen) {
								if (!offScreen.isEmpty()) {
									return;
								}
							}
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					MLLog.e("ImageWorker: " + url + " " + e.getMessage());
				}
			}
		});
	}

	public void setOnScreen(String key, boolean onScreen) {
		synchronized (offScreen) {
			if (onScreen) {
				offScreen.remove(key);
			} else {
				offScreen.add(key);
			}
		}
	}
}

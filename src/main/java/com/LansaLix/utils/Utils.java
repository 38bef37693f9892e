/*
 * Static app helpers. The app folder on external storage is named after the package. getSrc
 * resolves an image path through MYImage's cache, then a file under the engine's workPath, then
 * the assets, and caches what decodes. The other methods set landscape only when pad support is
 * on, and read or write single strings in private shared preferences.
 */
package com.LansaLix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.base.Config;
import com.LansaLix.plugins.MLView.MLImage.MYImage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/** The app's folder on external storage. */
	public static String getAppDir(Context ctx) {
		return new File(Environment.getExternalStorageDirectory(), ctx.getPackageName()).getAbsolutePath();
	}

	/** The image at path under workPath, else in assets; kept in MYImage's cache. */
	public static Bitmap getSrc(String path, Context ctx) {
		Bitmap bitmap = MYImage.cache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		File f = new File(BaseActivityCore.getInstance().workPath, path);
		// A file under workPath wins over an asset with the same path.
		if (f.isFile()) {
			bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
		} else {
			try {
				InputStream is = ctx.getAssets().open(path);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				MLLog.e("getSrc: no image " + path);
			}
		}
		// A failed decode returns null without caching, so the next call tries again.
		if (bitmap != null) {
			MYImage.cache.put(path, bitmap);
		}
		return bitmap;
	}

	public static void setScreenLandscape(Activity activity) {
		if (Config.EN_SUPPORT_PAD) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	public static String getSharedPreferences(Context ctx, String file, String key) {
		return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setSharedPreferences(Context ctx, String file, String key, String value) {
		// commit writes before returning, so a following read sees the value.
		ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}

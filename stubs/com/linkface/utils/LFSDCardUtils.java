// Stand-in for the LinkFace SDK (not served here): where its licence files live on external storage.
package com.linkface.utils;

import android.os.Environment;

public class LFSDCardUtils {
	/** The external storage root, or null when no storage is mounted. */
	public static String getSDCardBaseDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}
}

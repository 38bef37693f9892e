// Stand-in for the LinkFace SDK (not served here): the OCR licence download. The licence service
// cannot be reached from here, so every download is refused and nothing is written.
package com.linkface.network;

import android.util.Log;

public class LFLicDownloadManager {
	private static LFLicDownloadManager instance;

	public static synchronized LFLicDownloadManager getInstance() {
		if (instance == null) {
			instance = new LFLicDownloadManager();
		}
		return instance;
	}

	public void downLoadLic(String url, String savePath) {
		Log.w("LFLicDownloadManager", "licence download refused: " + url);
	}
}

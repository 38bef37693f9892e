// Stand-in for the LinkFace SDK (not served here): the liveness licence download. The licence
// service cannot be reached from here, so every download is refused and nothing is written.
package com.linkface.liveness.network;

import android.content.Context;
import android.util.Log;

public class LFLiDownloadManager {
	private static LFLiDownloadManager instance;

	public static synchronized LFLiDownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new LFLiDownloadManager();
		}
		return instance;
	}

	public void downLoadLic(String url) {
		Log.w("LFLiDownloadManager", "licence download refused: " + url);
	}
}

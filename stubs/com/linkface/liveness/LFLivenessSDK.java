// Stand-in for the LinkFace SDK (not served here): the liveness detector's licence. No licence key
// exists here, so the licence is never valid and has no days left.
package com.linkface.liveness;

import android.content.Context;

public class LFLivenessSDK {
	private static LFLivenessSDK instance;

	public static synchronized LFLivenessSDK getInstance(Context context) {
		if (instance == null) {
			instance = new LFLivenessSDK();
		}
		return instance;
	}

	/** Where the licence file would be kept; with no valid licence there is nothing to read from it. */
	public void initLicPath(String sdCardPath, String assetName) {
	}

	public boolean checkLicenseValid() {
		return false;
	}

	public int getRemainingDays() {
		return 0;
	}
}

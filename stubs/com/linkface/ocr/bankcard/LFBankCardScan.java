// Stand-in for the LinkFace SDK (not served here): the bank card scanner's licence. No licence key exists
// here, so the licence is never valid and has no days left.
package com.linkface.ocr.bankcard;

import android.content.Context;

public class LFBankCardScan {
	private static LFBankCardScan instance;
	private String licSDCardPath;

	public static synchronized LFBankCardScan getInstance() {
		if (instance == null) {
			instance = new LFBankCardScan();
		}
		return instance;
	}

	/** Where the licence file is kept on storage, and its name among the app's assets. */
	public void initLicensePath(Context context, String sdCardPath, String assetName) {
		licSDCardPath = sdCardPath;
	}

	public String getLicSDCardPath() {
		return licSDCardPath;
	}

	public boolean checkLicenseValid(Context context) {
		return false;
	}

	public int getRemainingDays(Context context) {
		return 0;
	}
}

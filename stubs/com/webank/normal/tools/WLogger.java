// Stand-in for the WeBank SDKs' shared helpers (not served here): the SDK's logger.
package com.webank.normal.tools;

import android.util.Log;

public class WLogger {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}

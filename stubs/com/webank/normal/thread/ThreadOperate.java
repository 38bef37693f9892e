// Stand-in for the WeBank SDKs' shared helpers (not served here): runs work on the main thread.
package com.webank.normal.thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadOperate {
	/** Posts r to the main looper, from whatever thread calls. */
	public static void runOnUiThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}

package com.LansaLix.plugins.MLNative;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.base.BaseApplication;
import com.LansaLix.plugins.MLFile.MYFile;

import java.io.File;

public class MYNative {

	/** Deletes a file, or a folder with all it holds. */
	public static void deletefile(File file) {
		MYFile.appDeletefile(file);
	}

	public static void forTransfer(File src, File dst) throws Exception {
		MYFile.appForTransfer(src, dst);
	}

	/**
	 * The current network's type name ("WIFI", "MOBILE", ...), or "NONE" when offline. Lua's
	 * "MLNative" handler is told it too (code 0), so NetworkBroadcast reports each change.
	 */
	public static String GetNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		String type = info == null || !info.isConnected() ? "NONE" : info.getTypeName();
		BaseActivityCore.getInstance().callbackStatic("MLNative", 0, new Object[]{type});
		return type;
	}
}

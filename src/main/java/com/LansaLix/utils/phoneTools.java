/*
 * Reads the versionName of the app's own package from PackageManager, giving null if the lookup
 * throws NameNotFoundException.
 */
package com.LansaLix.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class phoneTools {

	/** The app's versionName. */
	public static String getClientName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}

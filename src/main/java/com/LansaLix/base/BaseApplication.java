/*
 * Publishes the Application as a static Context in onCreate; BaseActivityCore passes it to
 * BaseUtils.read when loading scripts.
 */
package com.LansaLix.base;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}
}

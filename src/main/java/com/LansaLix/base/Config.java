package com.LansaLix.base;

import com.evtano.ydkj.R;

/**
 * Build flags of the app.
 */
public class Config {
	public static final boolean EN_DEBUG = false;
	public static final boolean EN_DEBUG_ALWAYS_COPY = false;
	public static final boolean EN_DEBUG_ECLIPSE = false;
	public static final boolean EN_SUPPORT_PAD = false;
	public static final boolean EN_SUPPORT_SSL = false;
	public static final boolean EN_UPGRADE = true;
	public static final boolean EN_ALLSOURCE_COPY = true;
	public static final boolean EN_SUPPORT_INTEGRITY = true;
	public static final String HttpHeadCookieName = "Set-Cookie";
	/** The last cookie a server set, written by AsyncHttpRequest. */
	public static String HttpCookie;
	public static final int icon = R.mipmap.icon;
}

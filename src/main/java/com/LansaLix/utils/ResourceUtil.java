/*
 * Both lookups call getIdentifier in the app's own package and give 0 when no resource of that
 * name and type exists.
 */
package com.LansaLix.utils;

import android.content.Context;

/**
 * Looks resources up by name.
 */
public class ResourceUtil {

	public static int getId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
	}

	public static int getAnimId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "anim", ctx.getPackageName());
	}
}

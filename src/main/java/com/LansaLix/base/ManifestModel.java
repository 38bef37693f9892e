package com.LansaLix.base;

/**
 * The app manifest's flags.
 */
public class ManifestModel {
	public boolean EN_UPGRADE;
	public boolean EN_RELEASE;
	public boolean EN_DEBUG;
	public boolean EN_DEBUG_NET;
}

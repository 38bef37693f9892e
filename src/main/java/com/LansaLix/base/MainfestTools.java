package com.LansaLix.base;

import android.content.Context;

import com.LansaLix.utils.BaseUtils;
import com.LansaLix.utils.MLLog;

import org.json.JSONObject;

/**
 * Reads the app manifest (MLink/manifest.json, JSON of ManifestModel's flags) and keeps the one in
 * force.
 */
public class MainfestTools {
	public static final String MANIFEST = "MLink/manifest.json";
	private static ManifestModel manifest;

	/** The manifest under workPath, else the one in assets. */
	public ManifestModel getManifest(String workPath, Context ctx) {
		return parse(BaseUtils.read(MANIFEST, workPath, ctx, "UTF-8"));
	}

	public ManifestModel loadInternalManifest(Context ctx) {
		return parse(BaseUtils.read(MANIFEST, null, ctx, "UTF-8"));
	}

	public void setManifest(ManifestModel model) {
		manifest = model;
	}

	private ManifestModel parse(String json) {
		ManifestModel m = new ManifestModel();
		try {
			JSONObject o = new JSONObject(json);
			m.EN_UPGRADE = o.optBoolean("EN_UPGRADE");
			m.EN_RELEASE = o.optBoolean("EN_RELEASE");
			m.EN_DEBUG = o.optBoolean("EN_DEBUG");
			m.EN_DEBUG_NET = o.optBoolean("EN_DEBUG_NET");
		} catch (Exception e) {
			MLLog.e("PrintLua", "manifest: " + e.getMessage());
		}
		return m;
	}
}

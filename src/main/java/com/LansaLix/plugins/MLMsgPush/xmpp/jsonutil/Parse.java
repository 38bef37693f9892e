package com.LansaLix.plugins.MLMsgPush.xmpp.jsonutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the fields of a JSON answer, taking each out as it is read.
 */
public class Parse {
	private JSONObject json;

	public Parse(String json) throws JSONException {
		this.json = new JSONObject(json);
	}

	public int popInt(String key) throws JSONException {
		int value = json.getInt(key);
		json.remove(key);
		return value;
	}
}

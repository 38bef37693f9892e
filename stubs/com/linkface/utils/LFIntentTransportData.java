// Stand-in for the LinkFace SDK (not served here): the in-memory store its activities hand results through.
package com.linkface.utils;

import java.util.HashMap;
import java.util.Map;

public class LFIntentTransportData {
	private static LFIntentTransportData instance;
	private final Map<String, Object> data = new HashMap<String, Object>();

	public static synchronized LFIntentTransportData getInstance() {
		if (instance == null) {
			instance = new LFIntentTransportData();
		}
		return instance;
	}

	public synchronized void putData(String key, Object value) {
		data.put(key, value);
	}

	public synchronized Object getData(String key) {
		return data.get(key);
	}

	public synchronized void removeData(String key) {
		data.remove(key);
	}
}

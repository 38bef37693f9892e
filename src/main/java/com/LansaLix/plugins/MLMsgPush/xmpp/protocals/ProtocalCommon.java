package com.LansaLix.plugins.MLMsgPush.xmpp.protocals;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push server's common request: a JSON body {"PID": pid, "APPID": package name, "DATA": obj}.
 */
public class ProtocalCommon extends AbstractAppProtocal {
	private final int pid;

	private ProtocalCommon(int pid) {
		this.pid = pid;
	}

	public static AbstractAppProtocal getProtocalByPID(int pid) {
		return new ProtocalCommon(pid);
	}

	@Override
	public String packData(Object obj) {
		JSONObject json = new JSONObject();
		try {
			json.put("PID", pid);
			if (application != null) {
				json.put("APPID", application.getPackageName());
			}
			json.put("DATA", obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}

package com.LansaLix.plugins.MLMsgPush.xmpp.manager;

import com.LansaLix.utils.MLLog;

/**
 * The push service's log, under the tag MessageService.MSGTAG.
 */
public class LogUtil {
	private static final LogUtil logger = new LogUtil();

	public static LogUtil getLogger() {
		return logger;
	}

	public void i(String msg) {
		MLLog.i(MessageService.MSGTAG, msg);
	}

	public void e(String msg) {
		MLLog.e(MessageService.MSGTAG, msg);
	}
}

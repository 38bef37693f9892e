package com.LansaLix.plugins.MLMsgPush.xmpp.logic;

import android.content.Context;

import com.LansaLix.plugins.MLMsgPush.xmpp.manager.MessageService;

/**
 * The retry after a failed start of the push service: starts the service again.
 */
public class XmppWorker {
	private Context mContext;

	public XmppWorker(Context context) {
		mContext = context;
	}

	public void register() {
		MessageService.actionStart(mContext);
	}
}

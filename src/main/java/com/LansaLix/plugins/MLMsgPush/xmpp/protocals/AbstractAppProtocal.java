package com.LansaLix.plugins.MLMsgPush.xmpp.protocals;

import android.app.Application;

/**
 * A request of the push server's HTTP interface.
 */
public abstract class AbstractAppProtocal {
	protected Application application;

	public void setApplication(Application application) {
		this.application = application;
	}

	/** The request body for obj. */
	public abstract String packData(Object obj);
}

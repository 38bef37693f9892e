package com.LansaLix.plugins.MLMsgPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.LansaLix.plugins.MLMsgPush.xmpp.manager.MessageService;

/**
 * Starts the push service again after boot and after MessageService was destroyed.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action) || "com.LansaLix.plugins.destroy".equals(action)) {
			MessageService.actionStart(context);
		}
	}
}

/*
 * Calls MYNative.GetNetworkType for each broadcast it receives; the intent's contents are never
 * read.
 */
package com.LansaLix.plugins.MLNative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MYNative.GetNetworkType();
	}
}

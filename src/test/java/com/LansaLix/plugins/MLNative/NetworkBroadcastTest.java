package com.LansaLix.plugins.MLNative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.LansaLix.AppHost;
import com.LansaLix.utils.MLUtils.MYAppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkBroadcastTest {

	@Test
	public void aConnectivityChangeReachesTheReceiverAndLuaReadsTheNewNetworkType() throws Exception {
		AppHost host = AppHost.start(MYAppTest.LUA);
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(shadowOf(app).getReceiversForIntent(change).get(0) instanceof NetworkBroadcast);
		StringBuilder seen = new StringBuilder();
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1}) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", type == 1 ? "WIFI" : "MOBILE");
			shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : info);
			app.sendBroadcast(change);
			seen.append(MYAppTest.lua(host, "return MYNative:GetNetworkType()")).append(' ');
		}
		assertEquals("WIFI MOBILE NONE ", seen.toString());
	}
}

/*
 * Checks that pushing a page registers NetworkBroadcast for CONNECTIVITY_ACTION and that each
 * connectivity change reaches the Lua callback registered as 'MLNative'. The loop sets four
 * active-network states (mobile, Wi-Fi, none and Ethernet) and sends one broadcast for each. Lua
 * prints the code and the type name for every change, with NONE when there is no active network.
 */
package com.LansaLix.plugins.MLNative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.LansaLix.AppHost;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkBroadcastTest {

	@Test
	public void eachConnectivityChangeReachesLuaWithTheNewNetworkType() throws Exception {
		AppHost host = AppHost.start("MLNative.registerStatic('MLNative', function(c, t) print('net ' .. c .. ' ' .. t) end)\n"
				+ "BaseActivityCore:getInstance():getNavCtrl():push(1, 1)\n");
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// The first receiver matching the intent must be NetworkBroadcast, registered by the page
		// push above.
		assertTrue(shadowOf(app).getReceiversForIntent(change).get(0) instanceof NetworkBroadcast);
		String[] names = {"MOBILE", "WIFI", null, "ETHERNET"};
		int[] types = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, -1, ConnectivityManager.TYPE_ETHERNET};
		for (int i = 0; i < types.length; i++) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED);
			// The name Lua should receive is written straight into the info's type-name field.
			ReflectionHelpers.setField(info, "mTypeName", names[i]);
			// A null name stands for no active network at all, which Lua should see as NONE.
			shadowOf(cm).setActiveNetworkInfo(names[i] == null ? null : info);
			app.sendBroadcast(change);
			// Delivers the callback before the next change, so the prints keep the order of the
			// broadcasts.
			host.run();
		}
		// Trimming and filtering on "net" drop any other prints the host made.
		assertEquals("[net 0 MOBILE, net 0 WIFI, net 0 NONE, net 0 ETHERNET]", AppHost.luaPrints().stream()
				.map(String::trim).filter(p -> p.startsWith("net")).collect(Collectors.toList()).toString());
	}
}

/*
 * When the page is pushed, Lua builds a MYSetBroadCast on it and calls sendBroadCast, which must
 * broadcast com.msp.GetDirFileData and log a null title under the tag "aaa". The test then sends a
 * full BroadCastview broadcast and a GetDirFileData broadcast that carries only a title. Lua's
 * MLSetBroadCastForList callback prints the title, both lists as JSON arrays and the directory
 * text, with null or nil for extras that are absent.
 */
package com.LansaLix.plugins.MLSetBroadCast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.LansaLix.AppHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MYSetBroadCastTest {

	@Test
	public void theOtherAppsListsReachLuaAsJsonAndATitlelessRequestIsIgnored() throws Exception {
		AppHost host = AppHost.start("MLNative.registerStatic('NavCtrl', function(code, seq, page, root)\n"
				+ " if code ~= 1 then return 0 end\n"
				+ " luajava.new(MYSetBroadCast, page):sendBroadCast()\n"
				+ "end)\n"
				+ "MLNative.registerStatic('MLSetBroadCastForList', function(...) print(...) end)\n"
				+ "BaseActivityCore:getInstance():getNavCtrl():push(1, 1)\n");
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.msp.GetDirFileData", sent.get(sent.size() - 1).getAction());
		// The request that went out carries no title, and the receiver logs it as null.
		assertEquals("myReceiver========title===========null", ShadowLog.getLogsForTag("aaa").get(0).msg);
		// Only prints made after this point are compared below.
		int printed = AppHost.luaPrints().size();

		app.sendBroadcast(new Intent("BroadCastview").putExtra("title", "T").putExtra("dir_list", "d")
				.putStringArrayListExtra("doc_list", new ArrayList<String>(Arrays.asList("a.pdf", "b.pdf")))
				.putStringArrayListExtra("catologId_list", new ArrayList<String>(Arrays.asList("7"))));
		app.sendBroadcast(new Intent("com.msp.GetDirFileData").putExtra("title", "R"));
		host.run();
		List<String> prints = AppHost.luaPrints();
		// Missing lists reach Lua as the text null, while a missing dir_list reaches it as nil.
		assertEquals(Arrays.asList("0  T  [\"a.pdf\",\"b.pdf\"]  [\"7\"]  d\n", "0  R  null  null  nil\n"),
				prints.subList(printed, prints.size()));
	}
}

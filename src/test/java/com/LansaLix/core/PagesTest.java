/*
 * Drives page navigation from Lua. The script prints every NavCtrl callback as code and seq, keeps
 * each page from code 1, re-enables a page on code 2 and answers 0 on code 5. Its Test callback
 * pushes a page, pops to a kept page or pops one page, as Java asks through lua.
 */
package com.LansaLix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.LansaLix.AppHost;
import com.LansaLix.LoadActivity;
import com.LansaLix.base.BaseActivityCore;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	private static final String LUA = "local nav = BaseActivityCore:getInstance():getNavCtrl()\n"
			+ "local pages = {}\n"
			+ "MLNative.registerStatic('NavCtrl', function(code, seq, page, root)\n"
			+ "  print('nav', code, seq)\n"
			+ "  if code == 1 then pages[seq] = page\n"
			+ "  elseif code == 2 then pages[seq]:setEnable(true)\n"
			+ "  elseif code == 5 then return 0 end\n"
			+ "end)\n"
			+ "MLNative.registerStatic('Test', function(code, seq)\n"
			+ "  if code == 1 then nav:push(seq, 1)\n"
			+ "  elseif code == 2 then nav:popOfViewCtrl(pages[seq], 1)\n"
			+ "  else nav:pop(1) end\n"
			+ "end)\n"
			+ "nav:push(1, 1)\n";

	/**
	 * Running the host after the call lets the pages the script started or finished open and
	 * close.
	 */
	private static void lua(AppHost host, int code, int seq) {
		BaseActivityCore.getInstance().callbackStatic("Test", code, new Object[] {seq});
		host.run();
	}

	/** Whether a touch on the page reaches its root view. */
	private static boolean takesTouches(MLinkBaseActivity page) {
		final boolean[] touched = {false};
		page.rootView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				// The assignment yields true, so the listener consumes the touch.
				return touched[0] = true;
			}
		});
		long t = SystemClock.uptimeMillis();
		// Dispatched through the activity, so a page that blocks touches never lets the event
		// reach the root's listener.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		return touched[0];
	}

	@Test
	public void pushBackAndPopReachLuaWithEachPagesSeq() throws Exception {
		AppHost host = AppHost.start(LUA);
		MYLinkTemplate first = (MYLinkTemplate) host.top();
		assertEquals(Collections.singletonList("nav  1  1\n"), AppHost.luaPrints());

		lua(host, 1, 2);
		MYLinkTemplate second = (MYLinkTemplate) host.top();
		assertEquals(2, second.seq);
		assertFalse(takesTouches(first));
		host.back();
		List<String> prints = AppHost.luaPrints();
		// After page 1's creation, pushing seq 2 gives code 3 for seq 1, then code 1 for seq 2.
		// Back gives codes 5 and 3 for seq 2, code 2 for seq 1, then code 4 for seq 2. The code 2
		// call reaches setEnable(true) on page 1 before it takes touches again.
		assertEquals("[nav  1  1\n, nav  3  1\n, nav  1  2\n, nav  5  2\n, nav  3  2\n, nav  2  1\n, nav  4  2\n]",
				prints.toString());
		assertEquals(first, host.top());
		assertTrue(takesTouches(first));

		lua(host, 1, 3);
		lua(host, 1, 4);
		// Popping to page 1 from pages 3 and 4 closes both in one call.
		lua(host, 2, 1);
		assertEquals(1, host.stack.size());
		assertEquals(first, host.top());
		lua(host, 3, 0);
		assertTrue(host.stack.isEmpty());
	}

	@Test
	public void aPageWithSeqMinusOneOrTheCurrentSeqRestartsTheApp() throws Exception {
		AppHost host = AppHost.start(LUA);
		lua(host, 1, 1);
		// Pushing the current seq 1, and then seq -1, each bring another code 1 callback for seq
		// 1, counted 2 then 3.
		assertEquals(2, Collections.frequency(AppHost.luaPrints(), "nav  1  1\n"));
		lua(host, 1, -1);
		assertEquals(3, Collections.frequency(AppHost.luaPrints(), "nav  1  1\n"));
		assertFalse(host.top() instanceof LoadActivity);
	}
}

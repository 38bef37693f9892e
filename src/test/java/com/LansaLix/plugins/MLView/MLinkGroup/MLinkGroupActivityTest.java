/*
 * Tests Lua's pushSplitView: LUA prints every NavCtrl call with its code, seq and number of extra
 * arguments, and on code 1 puts a TextView "paneN" into each pane it receives. The test callback
 * pushes a split view with seq 2, a left width and a pane count. The test checks the stack, the
 * enter animation, the pane widths and the pop on back.
 */
package com.LansaLix.plugins.MLView.MLinkGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.LansaLix.AppHost;
import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.utils.ResourceUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MLinkGroupActivityTest {
	static final String LUA = "local nav = BaseActivityCore:getInstance():getNavCtrl()\n"
			+ "local pages = {}\n"
			+ "MLNative.registerStatic('NavCtrl', function(code, seq, page, ...)\n"
			+ "  print('nav', code, seq, select('#', ...))\n"
			+ "  if code == 1 then\n"
			+ "    pages[seq] = page\n"
			+ "    for i, pane in ipairs({...}) do\n"
			+ "      local t = luajava.newInstance('android.widget.TextView', page)\n"
			+ "      t:setText('pane' .. i)\n"
			+ "      pane:addView(t)\n"
			+ "    end\n"
			+ "  elseif code == 2 then pages[seq]:setEnable(true)\n"
			+ "  elseif code == 5 then return 0 end\n"
			+ "end)\n"
			+ "MLNative.registerStatic('Test', function(code, w, n) nav:pushSplitView(2, 1, w, n) end)\n"
			+ "nav:push(1, 1)\n";

	/**
	 * Starts the host with its root page, then has Lua push a split view with the given left width
	 * and pane count.
	 */
	private static AppHost push(int leftWidth, int panes) throws Exception {
		AppHost host = AppHost.start(LUA);
		BaseActivityCore.getInstance().callbackStatic("Test", 1, new Object[] {leftWidth, panes});
		host.run();
		return host;
	}

	/** The frame widths of the panes Lua filled, in order. */
	private static String paneWidths(Activity page, int panes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= panes; i++) {
			ArrayList<View> found = new ArrayList<View>();
			page.getWindow().getDecorView().findViewsWithText(found, "pane" + i, View.FIND_VIEWS_WITH_TEXT);
			sb.append(((View) found.get(0).getParent()).getWidth()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void luaPushesASplitViewFillsItsPanesAndPopsItWithBack() throws Exception {
		AppHost host = push(300, 2);
		Activity below = host.stack.get(0);
		MLinkGroupActivity page = (MLinkGroupActivity) host.top();

		assertEquals(2, host.stack.size());
		// Opening the split view sets the slide-in-from-right enter transition on the page below
		// it.
		assertEquals(ResourceUtil.getAnimId(below, "mlink_in_from_right_translate"),
				shadowOf(below).getPendingTransitionEnterAnimationResourceId());
		// The new page's code-1 call has seq 2 and carries two pane arguments.
		assertTrue(AppHost.luaPrints().contains("nav  1  2  2\n"));
		// The first pane takes the 300 passed in, and the second comes out 20 wide.
		assertEquals("300 20", paneWidths(page, 2));
		host.back();
		assertSame(below, host.top());
		// Going back sends code 2 for seq 1 with no extra arguments, which makes Lua enable the
		// page below again.
		assertTrue(AppHost.luaPrints().contains("nav  2  1  0\n"));
	}
}

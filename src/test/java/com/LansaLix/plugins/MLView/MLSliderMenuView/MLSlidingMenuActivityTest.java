/*
 * Pushes an MLSlidingMenuActivity from Lua and drives it with swipes and taps. LUA stores each
 * pushed page by its seq; for seq 2 it puts a button labelled content, left or right at (0, 200)
 * in each root it receives, printing 'no menu' when a root is nil and printing the label on click.
 * Test code 1 pushes the slider with seq 2, enabling each side menu when its width is above 0; any
 * other code pushes page 3. Content position is read as the translationX of the content button's
 * parent once its animation has ended.
 */
package com.LansaLix.plugins.MLView.MLSliderMenuView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.LansaLix.AppHost;
import com.LansaLix.base.BaseActivityCore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MLSlidingMenuActivityTest {
	/**
	 * Buttons sit at y 200 to 300, so taps at y 250 hit them while swipes at y 50 miss them.
	 */
	static final String LUA = "local nav = BaseActivityCore:getInstance():getNavCtrl()\n"
			+ "local pages = {}\n"
			+ "local function add(page, root, text)\n"
			+ "  if not root then return print('no menu') end\n"
			+ "  local v = luajava.newInstance('android.widget.Button', page)\n"
			+ "  v:setText(text)\n"
			+ "  root:addView(v, luajava.newInstance('android.widget.AbsoluteLayout$LayoutParams', 100, 100, 0, 200))\n"
			+ "  v:setOnClickListener(luajava.createProxy('android.view.View$OnClickListener',\n"
			+ "    {onClick = function() print('clicked', text) end}))\n"
			+ "end\n"
			+ "MLNative.registerStatic('NavCtrl', function(code, seq, page, content, left, right)\n"
			+ "  if code == 1 then\n"
			+ "    pages[seq] = page\n"
			+ "    if seq == 2 then\n"
			+ "      add(page, content, 'content')\n"
			+ "      add(page, left, 'left')\n"
			+ "      add(page, right, 'right')\n"
			+ "    end\n"
			+ "  elseif code == 2 then pages[seq]:setEnable(true)\n"
			+ "  elseif code == 5 then return 0 end\n"
			+ "end)\n"
			+ "MLNative.registerStatic('Test', function(code, l, r, reset)\n"
			+ "  if code == 1 then nav:pushSliderMenu(2, 1, l > 0, l, r > 0, r, reset) else nav:push(3, 1) end\n"
			+ "end)\n"
			+ "nav:push(1, 1)\n";

	private AppHost host;

	/**
	 * Starts a fresh host with the root page and pushes the slider with the given menu widths and
	 * reset flag.
	 */
	private MLSlidingMenuActivity push(int left, int right, boolean reset) throws Exception {
		host = AppHost.start(LUA);
		BaseActivityCore.getInstance().callbackStatic("Test", 1, new Object[] {left, right, reset});
		host.run();
		return (MLSlidingMenuActivity) host.top();
	}

	/**
	 * Returns the first view in the window whose text matches, and throws when there is none.
	 */
	private static View find(Activity page, String text) {
		ArrayList<View> found = new ArrayList<View>();
		page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** Where the content is slid to, once its animation is over. */
	private static float contentX(Activity page) {
		// Idling a full second lets the slide animation settle before the position is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return ((View) find(page, "content").getParent()).getTranslationX();
	}

	/** A finger goes down at (x, y) and moves dx, dy in two steps before it lifts. */
	private static void swipe(Activity page, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Down at the start, a move halfway, a move to the end and the up at the end, each event
		// 10 ms after the one before.
		float[][] at = {{x, y}, {x + dx / 2, y + dy / 2}, {x + dx, y + dy}, {x + dx, y + dy}};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], at[i][0], at[i][1], 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pushing page 3 and going back takes the slider through a pause and a resume.
	 */
	private void pushAndPopAPageAbove() {
		BaseActivityCore.getInstance().callbackStatic("Test", 2, new Object[] {0, 0, false});
		host.run();
		host.back();
	}

	@Test
	public void aSwipeShowsTheLeftMenuAndResumingClosesIt() throws Exception {
		// A left menu 200 wide, no right menu and reset on; the missing right root prints 'no
		// menu'.
		MLSlidingMenuActivity page = push(200, 0, true);
		assertEquals(200, ((View) find(page, "left").getParent()).getWidth());

		// A leftward swipe does nothing when there is no right menu.
		swipe(page, 300, 50, -100, 0);
		assertEquals(0f, contentX(page), 0);
		// A rightward swipe of 150 opens the left menu, sliding the content by the menu's width of
		// 200.
		swipe(page, 20, 50, 150, 10);
		assertEquals(200f, contentX(page), 0);
		// A tap at (50, 250) on the open left menu hits its button.
		swipe(page, 50, 250, 0, 0);
		swipe(page, 300, 50, -150, 0);
		assertEquals(0f, contentX(page), 0);
		swipe(page, 20, 50, 150, 0);
		// With reset on, the menu opened just before is closed again once the slider resumes.
		pushAndPopAPageAbove();
		assertSame(page, host.top());
		assertEquals(0f, contentX(page), 0);
		assertEquals(Arrays.asList("no menu\n", "clicked  left\n"), AppHost.luaPrints());
	}

	@Test
	public void swipesMoveBetweenBothMenusAndTapsStillReachLuaViews() throws Exception {
		// Both menus exist (200 left, 100 right) and reset is off.
		MLSlidingMenuActivity page = push(200, 100, false);
		// A 4 px swipe and a mostly vertical one must both leave the content where it is.
		swipe(page, 150, 50, 4, 0);
		swipe(page, 150, 50, 30, 60);
		assertEquals(0f, contentX(page), 0);
		swipe(page, 50, 250, 150, 0);
		assertEquals(200f, contentX(page), 0);
		swipe(page, 300, 50, -150, 0);
		assertEquals(0f, contentX(page), 0);
		// A second leftward swipe from the closed state opens the right menu, shifting the content
		// by its width of 100.
		swipe(page, 300, 50, -150, 0);
		assertEquals(-100f, contentX(page), 0);
		swipe(page, 290, 250, 0, 0);
		// With reset off, the open right menu stays open across the pause and resume.
		pushAndPopAPageAbove();
		assertEquals(-100f, contentX(page), 0);
		swipe(page, 50, 50, 150, 0);
		assertEquals(0f, contentX(page), 0);
		swipe(page, 50, 250, 0, 0);
		assertEquals(Arrays.asList("clicked  right\n", "clicked  content\n"), AppHost.luaPrints());
	}
}

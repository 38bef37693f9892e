/*
 * Drives the gesture-lock plugin from Lua and draws patterns on its Drawl view with synthetic
 * touches. lua() fires the 'Test' callback to open the lock, ask whether a pattern is set, or open
 * reset, and returns the top activity. draw() turns a digit string into a touch path over the 3x3
 * grid. Results are read from Lua prints, toasts, the activity stack and the stored pattern in
 * shared preferences.
 */
package com.LansaLix.plugins.MLGuestureLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.LansaLix.AppHost;
import com.LansaLix.base.BaseActivityCore;
import com.evtano.ydkj.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MYGuestureLockTest {
	/**
	 * NavCtrl code 1 keeps the pushed page for later calls, and the MLGuestureLock callback prints
	 * each result as lock, code, result for luaPrints to collect.
	 */
	static final String LUA = "local page\n"
			+ "MLNative.registerStatic('NavCtrl', function(code, seq, p) if code == 1 then page = p end end)\n"
			+ "MLNative.registerStatic('MLGuestureLock', function(code, result) print('lock', code, result) end)\n"
			+ "MLNative.registerStatic('Test', function(code, arg)\n"
			+ "  if code == 1 then MYGuestureLock:appOpenGuestureLock(page, arg)\n"
			+ "  elseif code == 2 then print('set', MYGuestureLock:appIsSetedPs(page))\n"
			+ "  else MYGuestureLock:appResetGuestureLock(page) end\n"
			+ "end)\n"
			+ "BaseActivityCore:getInstance():getNavCtrl():push(1, 1)\n";

	private AppHost host;
	/**
	 * The stored pattern sits under the key pwd as the digits drawn, e.g. "7415".
	 */
	private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("GuestureLockSP", 0);

	@Before
	public void start() throws Exception {
		// This static field is cleared before every host start so a pattern held in memory by an
		// earlier test cannot carry over.
		Variate.PASSWORD = null;
		host = AppHost.start(LUA);
	}

	/**
	 * Returning the top activity lets a test keep hold of the lock or reset screen the call
	 * opened.
	 */
	private Activity lua(int code, Object arg) {
		BaseActivityCore.getInstance().callbackStatic("Test", code, new Object[] {arg});
		host.run();
		return host.top();
	}

	/** Draws through the points numbered 1 to 9 (row by row), then lifts the finger. */
	private void draw(String points) {
		// Lets pending main-looper work and layout finish so the view has a size to aim at.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ViewGroup frame = (ViewGroup) host.top().findViewById(R.id.framelayout);
		Drawl d = (Drawl) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
		// The grid is treated as a centred square of side s; on a 400x600 view s is 400 and the
		// square starts 100 down.
		int s = Math.min(d.getWidth(), d.getHeight());
		for (int i = 0; i <= points.length(); i++) {
			// The loop runs length+1 times, and the extra pass reuses the last point's position
			// for ACTION_UP.
			int n = points.charAt(Math.min(i, points.length() - 1)) - '1';
			// Column n%3 and row n/3 map to 1/6, 3/6 or 5/6 of the square; point '6' (n 5) on a
			// 400x600 view lands at x 333.3, y 300.
			float x = (d.getWidth() - s) / 2f + s * (2 * (n % 3) + 1) / 6f;
			float y = (d.getHeight() - s) / 2f + s * (2 * (n / 3) + 1) / 6f;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Using i as the event time keeps each event later than the one before.
			d.dispatchTouchEvent(MotionEvent.obtain(0, i, action, x, y, 0));
		}
		host.run();
	}

	@Test
	public void settingAPatternTakesItTwiceAndStartsOverOnAMismatch() throws Exception {
		Activity lock = lua(1, false);
		draw("1236");
		assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
		draw("7415");
		assertEquals("两次输入密码不一致,请重新设置", ShadowToast.getTextOfLatestToast());
		draw("7415");
		assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
		draw("7415");
		// The second matching drawing closes the lock and reports result 0.
		assertTrue(lock.isDestroyed());
		assertEquals("7415", sp.getString("pwd", null));
		assertEquals(Arrays.asList("lock  1  0\n"), AppHost.luaPrints());
	}

	@Test
	public void theSetPatternOpensTheLockAndTheFifthWrongOneGivesUp() throws Exception {
		sp.edit().putString("pwd", "1236").commit();
		lua(1, false);
		draw("1236");
		lua(1, false);
		// Each of the first four wrong patterns adds exactly one toast.
		for (int i = 1; i <= 4; i++) {
			draw("1254");
			assertEquals(i, ShadowToast.shownToastCount());
			assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		}
		// The fifth wrong one reports result 5 and leaves only the page on the stack.
		draw("1254");
		assertEquals(Arrays.asList("lock  1  0\n", "lock  1  5\n"), AppHost.luaPrints());
		assertEquals(1, host.stack.size());
	}

	@Test
	public void theSkipButtonAnswersOneAndTooFewPointsOnlyToast() throws Exception {
		Activity lock = lua(1, true);
		draw("123");
		assertEquals("请连接至少4个点", ShadowToast.getTextOfLatestToast());
		assertEquals(lock, host.top());
		assertTrue(AppHost.luaPrints().isEmpty());
		// textview2 is the skip control, which reports result 1.
		lock.findViewById(R.id.textview2).performClick();
		host.run();
		assertEquals(Arrays.asList("lock  1  1\n"), AppHost.luaPrints());
	}

	@Test
	public void resetNeedsASetPatternThenTheCurrentOneAndTheNewOneTwice() throws Exception {
		// Before any pattern is stored, the set check prints false and reset only shows a toast.
		lua(2, null);
		lua(3, null);
		assertEquals("请先设置密码", ShadowToast.getTextOfLatestToast());
		lua(1, false);
		draw("1236");
		draw("1236");
		lua(2, null);
		// With a pattern stored, reset opens ResetPwdActivity, which first asks for the current
		// pattern.
		assertTrue(lua(3, null) instanceof ResetPwdActivity);
		draw("7415");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		draw("1236");
		draw("7415");
		draw("7415");
		assertEquals(1, host.stack.size());
		assertEquals("7415", sp.getString("pwd", null));
		lua(1, false);
		draw("1236");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		draw("7415");
		assertEquals(Arrays.asList("set  false\n", "lock  1  0\n", "set  true\n", "lock  1  0\n"), AppHost.luaPrints());
	}

	@Test
	public void aStraightMoveJoinsThePointsOnItsWayOnceAndClosingForgetsAHalfSetPattern() throws Exception {
		Activity lock = lua(1, true);
		// A first drawing followed by skip is dropped, so the next lock session still asks for two
		// drawings.
		draw("1397");
		lock.findViewById(R.id.textview2).performClick();
		host.run();
		lua(1, false);
		// Each straight move picks up the point it crosses: 1-3 adds 2, 3-9 adds 6, 9-7 adds 8 and
		// 7-1 adds 4, while the return to 1 is not joined again. So "13971" records 12369874, and
		// the next drawing matches it.
		draw("13971");
		draw("12369874");
		assertEquals("12369874", sp.getString("pwd", null));
		assertEquals(Arrays.asList("lock  1  1\n", "lock  1  0\n"), AppHost.luaPrints());
	}

	@Test
	public void resetAsksForTheNewPatternAgainWhenItsTwoDrawingsDiffer() throws Exception {
		sp.edit().putString("pwd", "1236").commit();
		Activity reset = lua(3, null);
		draw("123");
		assertEquals("请连接至少4个点", ShadowToast.getTextOfLatestToast());
		draw("1236");
		draw("7415");
		// A differing second new pattern restarts only the new-pattern step; the current pattern
		// stays accepted.
		draw("7896");
		assertEquals("两次输入密码不一致,请重新设置", ShadowToast.getTextOfLatestToast());
		draw("7896");
		draw("7896");
		assertTrue(reset.isDestroyed());
		assertEquals("7896", sp.getString("pwd", null));
	}
}

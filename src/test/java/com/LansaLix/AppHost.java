package com.LansaLix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app under Robolectric as Android would: launches LoadActivity, lets the engine thread
 * and the main looper run, starts each activity the app starts (pausing and stopping the one below)
 * and destroys those that finish (resuming the one below and handing it their result).
 */
public class AppHost {
	/** Live activities, the top one last. */
	public final List<Activity> stack = new ArrayList<Activity>();
	/** Started intents that no activity of the app answers (other apps, the installer...). */
	public final List<ShadowActivity.IntentForResult> external = new ArrayList<ShadowActivity.IntentForResult>();
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();
	private final Map<Activity, Activity> requesters = new HashMap<Activity, Activity>();
	private final Map<ShadowActivity.IntentForResult, Activity> externalRequesters = new HashMap<ShadowActivity.IntentForResult, Activity>();
	private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();
	private final Application app = RuntimeEnvironment.getApplication();
	/** Activities that were paused and stopped for the one above them. */
	private final Set<Activity> stopped = new HashSet<Activity>();
	private Activity anyActivity;

	/**
	 * Puts the shipped scripts under workPath with appLua as src/Application.lua, as LoadActivity
	 * would have copied them, so that the start runs appLua.
	 */
	public static void seed(String appLua) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Path work = Paths.get(Utils.getAppDir(app));
		Path assets = Paths.get("src/main/assets");
		for (String dir : new String[] {"MLink", "src"}) {
			try (Stream<Path> files = Files.walk(assets.resolve(dir))) {
				for (Path p : (Iterable<Path>) files::iterator) {
					Path to = work.resolve(assets.relativize(p).toString());
					if (Files.isDirectory(p)) {
						Files.createDirectories(to);
					} else {
						Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
		Files.write(work.resolve("src/Application.lua"), appLua.getBytes(StandardCharsets.UTF_8));
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		SharedPreferences sp = app.getSharedPreferences("CUR_LUA_CODE_VERSION", 0);
		sp.edit().putString("version", version).commit();
	}

	/** Seeds appLua and starts the app; the first page is on top when this returns. */
	public static AppHost start(String appLua) throws Exception {
		seed(appLua);
		AppHost host = new AppHost();
		host.launch();
		return host;
	}

	/** Launches LoadActivity with a fresh engine and runs until the start is over. */
	public LoadActivity launch() {
		LoadActivity load = open();
		run(10000);
		return load;
	}

	/** Opens LoadActivity with a fresh engine on mounted storage; its engine thread starts. */
	public LoadActivity open() {
		resetEngine();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<LoadActivity> c = Robolectric.buildActivity(LoadActivity.class).setup();
		controllers.put(c.get(), c);
		stack.add(c.get());
		anyActivity = c.get();
		return c.get();
	}

	/** The engine outlives a test in the sandbox's statics; each start begins with a new one. */
	static void resetEngine() {
		try {
			Field f = BaseActivityCore.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** Runs until nothing is pending and no LoadActivity is still starting, at most ms. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (step() || starting()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not settle in " + ms + " ms");
			}
			sleep(20);
		}
	}

	public void run() {
		run(10000);
	}

	/** Runs the app until cond holds, at most ms. */
	public void runUntil(Callable<Boolean> cond, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			step();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + ms + " ms");
			}
			sleep(20);
		}
	}

	private boolean starting() {
		for (Activity a : stack) {
			if (a instanceof LoadActivity && !a.isFinishing()) {
				return true;
			}
		}
		return false;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** One round: idles the main looper, then starts and finishes activities. */
	public boolean step() {
		shadowOf(Looper.getMainLooper()).idle();
		boolean changed = false;
		ShadowActivity.IntentForResult next;
		while ((next = nextStarted()) != null) {
			changed = true;
			open(next);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (Activity a : new ArrayList<Activity>(stack)) {
			if (a.isFinishing() && stack.contains(a)) {
				changed = true;
				close(a);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		return changed;
	}

	/**
	 * The next started activity. Robolectric keeps the started intents twice, with and without
	 * their request codes; both lists are read in step.
	 */
	private ShadowActivity.IntentForResult nextStarted() {
		Intent plain = shadowOf(app).getNextStartedActivity();
		return plain == null ? null : shadowOf(anyActivity).getNextStartedActivityForResult();
	}

	private void open(ShadowActivity.IntentForResult started) {
		Intent intent = started.intent;
		Class<? extends Activity> cls = activityClass(intent);
		if (cls == null) {
			external.add(started);
			externalRequesters.put(started, top());
			return;
		}
		Activity below = top();
		if (below != null && !below.isFinishing() && stopped.add(below)) {
			controllers.get(below).pause().stop();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		Activity a = c.get();
		anyActivity = a;
		controllers.put(a, c);
		stack.add(a);
		if (started.requestCode >= 0 && below != null) {
			requesters.put(a, below);
			requestCodes.put(a, started.requestCode);
		}
		c.setup();
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent) {
		if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
			return null;
		}
		try {
			Class<?> c = Class.forName(intent.getComponent().getClassName(), false, getClass().getClassLoader());
			return Activity.class.isAssignableFrom(c) ? (Class<? extends Activity>) c : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private void close(Activity a) {
		ActivityController<?> c = controllers.remove(a);
		boolean wasTop = a == top();
		stack.remove(a);
		boolean wasStopped = stopped.remove(a);
		if (!wasStopped) {
			c.pause();
		}
		Activity requester = requesters.remove(a);
		Integer requestCode = requestCodes.remove(a);
		if (requester != null && controllers.containsKey(requester)) {
			shadowOf(requester).callOnActivityResult(requestCode, shadowOf(a).getResultCode(),
					shadowOf(a).getResultIntent());
		}
		Activity below = top();
		if (wasTop && below != null && !below.isFinishing() && stopped.remove(below)) {
			controllers.get(below).restart().resume();
		}
		if (!wasStopped) {
			c.stop();
		}
		c.destroy();
	}

	/** Hands an outside app's answer to the page that started it for a result, as Android would. */
	public void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
		shadowOf(externalRequesters.remove(started)).callOnActivityResult(started.requestCode, resultCode, data);
		run();
	}

	/** Presses and releases back on the top page, through its own key handling. */
	public void back() {
		top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		run();
	}

	/** What Lua printed, one entry a print call. */
	public static List<String> luaPrints() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PrintLua")) {
			if (item.type == android.util.Log.INFO) {
				out.add(item.msg);
			}
		}
		return out;
	}

	/** The page stack and each page's views. */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		for (Activity a : stack) {
			sb.append(a.getClass().getName()).append('\n');
			describe(a.getWindow().getDecorView().findViewById(android.R.id.content), "  ", sb);
		}
		return sb.toString();
	}

	private void describe(View v, String indent, StringBuilder sb) {
		sb.append(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Exception e) {
				sb.append(" #").append(v.getId());
			}
		}
		if (v instanceof TextView) {
			sb.append(" \"").append(((TextView) v).getText()).append('"');
		}
		sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
				.append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				describe(g.getChildAt(i), indent + "  ", sb);
			}
		}
	}

	/** The work folder of the running app. */
	public static File workPath() {
		return new File(Utils.getAppDir(RuntimeEnvironment.getApplication()));
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}

/*
 * Tests the MYApp calls Lua uses to start, check, install and open other apps, to add a desktop
 * shortcut and to exit. LUA keeps the pushed page in the global P, prints each Application
 * callback code and runs any Test string as a Lua chunk, printing what it returns. lua() and
 * started() build on it so a test can read either the printed result or the intent started outside
 * the app. Because exitApp ends the process, the exit test runs Exiting in a child JVM and checks
 * its output.
 */
package com.LansaLix.utils.MLUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.LansaLix.AppHost;
import com.LansaLix.RowProvider;
import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.plugins.MLView.MLImage.MYImage;
import com.LansaLix.utils.ImageCache.ImageWorker;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MYAppTest {
	/**
	 * Public so other tests can reuse the same Lua setup.
	 */
	public static final String LUA = "MLNative.registerStatic('NavCtrl', function(c, s, page) if c == 1 then P = page end end)\n"
			+ "MLNative.registerStatic('Application', function(c) print('Application', c) end)\n"
			+ "MLNative.registerStatic('Test', function(c, s) print(load(s)()) end)\n"
			+ "BaseActivityCore:getInstance():getNavCtrl():push(1, 1)\n";

	/**
	 * Returns the last Lua print, trimmed; the chunk's results are what gets printed, so a chunk
	 * that returns nothing yields an empty string.
	 */
	public static String lua(AppHost host, String code) {
		BaseActivityCore.getInstance().callbackStatic("Test", 1, new Object[] {code});
		host.run();
		List<String> p = AppHost.luaPrints();
		return p.get(p.size() - 1).trim();
	}

	/**
	 * Returns the first intent started outside the app by this code, or null; counting first keeps
	 * earlier intents out of it.
	 */
	private Intent started(AppHost host, String code) {
		int n = host.external.size();
		lua(host, code);
		return host.external.size() > n ? host.external.get(n).intent : null;
	}

	@Test
	public void luaStartsAndChecksOtherApps() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.other";
		pi.versionName = "1.2";
		shadowOf(app.getPackageManager()).installPackage(pi);
		ComponentName main = new ComponentName("com.other", "com.other.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		AppHost host = AppHost.start(LUA);

		// An empty parameter string and the short form both resolve to com.other's launcher
		// activity.
		assertEquals(main, started(host, "MYApp:appStart('com.other', '', P)").getComponent());
		assertEquals(main, started(host, "MYApp:appStart('com.other', P)").getComponent());
		// The package is taken from the text before the last dot of the class name, and the two
		// JSON arrays pair keys with values, so k gets v and n gets w.
		Intent i = started(host, "MYApp:appStart('a.b.Main', '[[\"k\",\"n\"],[\"v\",\"w\"]]', P)");
		assertEquals(new ComponentName("a.b", "a.b.Main"), i.getComponent());
		assertEquals("v w", i.getStringExtra("k") + " " + i.getStringExtra("n"));
		// Arrays of unequal length start nothing and show a toast.
		assertNull(started(host, "MYApp:appStart('a.b.Main', '[[\"k\"],[]]', P)"));
		assertEquals("different length between two arrays!", ShadowToast.getTextOfLatestToast());
		// A class name without a package, and broken JSON, both end in the same toast.
		for (String bad : new String[] {"MYApp:appStart('Main', '[[\"k\"],[\"v\"]]', P)", "MYApp:appStart('a.Main', '[', P)"}) {
			ShadowToast.reset();
			assertNull(started(host, bad));
			assertEquals("JSON format error!", ShadowToast.getTextOfLatestToast());
		}
		assertNull(started(host, "MYApp:appStart('com.none', P)"));
		assertEquals("Package not found!", ShadowToast.getTextOfLatestToast());

		// With a third argument the URL is opened directly with a view intent, whereas
		// InstallActivityTest passes nil and gets an InstallActivity.
		i = started(host, "MYApp:installApp('http://h/a.apk', P, 'x')");
		assertEquals(Intent.ACTION_VIEW + " http://h/a.apk", i.getAction() + " " + i.getData());
		// Installed: true and false. Upgrade: false for the same version, true for a newer one,
		// true for a package that is not installed. Version: 1.0.
		assertEquals("true  false  false  true  true  1.0", lua(host, "return MYApp:appIsInstalled('com.other', P), "
				+ "MYApp:appIsInstalled('com.none', P), MYApp:appIsUpgrade('com.other', '1.2', P), "
				+ "MYApp:appIsUpgrade('com.other', '1.3', P), MYApp:appIsUpgrade('com.none', '1.2', P), MYApp:getVersion()"));

		String open = "MYApp:appOpenActivity('f.pdf', 'com.other', 'com.other.View', P)";
		i = started(host, open);
		assertEquals("com.other.View", i.getComponent().getClassName());
		// Before the file exists the intent carries no data; once the one-byte file is written,
		// its file URI is attached.
		assertNull(i.getData());
		File f = new File(AppHost.workPath(), "f.pdf");
		Files.write(f.toPath(), new byte[1]);
		assertEquals(Uri.fromFile(f), started(host, open).getData());

		// Without a launcher provider the shortcut counts as missing, so starting one broadcasts
		// INSTALL_SHORTCUT with the app name and an intent for LoadActivity.
		assertEquals("false  nil", lua(host, "return MYApp:hasInstallShortcut(P), MYApp:startShortcutToDesktop(P)"));
		Intent s = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT ydkj", s.getAction() + " " + s.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(app.getPackageName() + "/com.LansaLix.LoadActivity",
				((Intent) s.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().flattenToString());
		// Once a provider answers at this authority, the shortcut counts as present and no further
		// broadcast is sent.
		Robolectric.setupContentProvider(Launcher.class, "com.android.launcher2.settings");
		assertEquals("true  nil", lua(host, "return MYApp:hasInstallShortcut(P), MYApp:startShortcutToDesktop(P)"));
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}

	public static class Launcher extends RowProvider {
		/**
		 * Returns the selection arguments as the row, so any query that has arguments finds a row.
		 */
		protected Object[] row(String[] selectionArgs) {
			return selectionArgs;
		}
	}

	@Test
	public void exitAppTellsLuaClosesThePagesAndEndsTheProcess() throws Exception {
		File log = File.createTempFile("exit", ".txt");
		// A child JVM runs Exiting through JUnitCore on the same class path, writing its output to
		// the log file.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"-Drobolectric.usePreinstrumentedJars=false", "-XX:TieredStopAtLevel=1", "org.junit.runner.JUnitCore",
				Exiting.class.getName()).redirectErrorStream(true).redirectOutput(log).start();
		boolean ended = p.waitFor(5, TimeUnit.MINUTES);
		// Kills the child in case the wait timed out.
		p.destroyForcibly();
		String out = new String(Files.readAllBytes(log.toPath()));
		// The child must exit with 0, have told the image worker that ActivityConfig went off
		// screen, and print from its shutdown hook the Lua output (including Application code 4),
		// both pages finishing and an empty image cache.
		assertTrue(out, ended && p.exitValue() == 0 && out.contains("offScreen ActivityConfig\n")
				&& out.contains("exit [\n, Application  4\n] [true, true] {}\n"));
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Exiting {
		@Test
		public void exit() throws Exception {
			AppHost host = AppHost.start(LUA);
			lua(host, "BaseActivityCore:getInstance():getNavCtrl():push(2, 0)");
			BaseActivityCore core = BaseActivityCore.getInstance();
			// Replaces the image worker so that every off-screen call is printed for the parent to
			// find.
			core.mImageWorker = new ImageWorker() {
				@Override
				public void setOnScreen(String key, boolean onScreen) {
					System.out.println("offScreen " + key);
				}
			};
			// A cached bitmap gives exitApp something to clear.
			MYImage.cache.put("a.png", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
			// The hook prints the state the process is left in after exitApp has ended it.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("exit "
					+ AppHost.luaPrints() + " " + core.getNavCtrl().list.stream().map(a -> a.isFinishing()).collect(Collectors.toList())
					+ " " + MYImage.cache)));
			lua(host, "MYApp:exitApp()");
			// Reached only if exitApp returns, which makes the child's run fail and its exit value
			// non-zero.
			fail("still running");
		}
	}
}

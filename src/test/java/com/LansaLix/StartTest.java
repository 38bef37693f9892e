/*
 * Runs the app's start under AppHost in four cases: a full start with the shipped scripts, a start
 * over scripts marked with an older version, a start whose workPath holds a loading layout, and a
 * start missing one checked script.
 */
package com.LansaLix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.LansaLix.core.MYLinkTemplate;
import com.evtano.ydkj.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startCopiesScriptsChecksThemAndShowsTheFirstPage() throws Exception {
		AppHost host = new AppHost();
		LoadActivity load = host.launch();

		// launch returns only once LoadActivity is finishing, so the first page is already on top
		// here.
		assertTrue(load.isFinishing());
		File work = AppHost.workPath();
		assertTrue(new File(work, "MLink/Native/Json.lua").isFile());
		assertEquals("1.0", RuntimeEnvironment.getApplication().getSharedPreferences("CUR_LUA_CODE_VERSION", 0)
				.getString("version", null));
		MYLinkTemplate page = (MYLinkTemplate) host.top();
		assertEquals(1, page.seq);
		assertEquals("Hello from Lua", ((TextView) page.rootView.getChildAt(0)).getText().toString());
		assertTrue(AppHost.luaPrints().contains("page  1  created\n"));
		// The LinkFace licences stay invalid, so initSDK asks for each download, which refuses.
		assertEquals(3, ShadowLog.getLogsForTag("download Lic==").size());
	}

	@Test
	public void aNewAppVersionRecopiesTheScripts() throws Exception {
		// The seeded script is marked with version 0.9, and the start must replace it with the
		// shipped scripts: their page print appears, while 'stale' does not.
		AppHost.seed("print('stale')");
		RuntimeEnvironment.getApplication().getSharedPreferences("CUR_LUA_CODE_VERSION", 0).edit()
				.putString("version", "0.9").commit();
		new AppHost().launch();
		assertTrue(AppHost.luaPrints().contains("page  1  created\n"));
		assertFalse(AppHost.luaPrints().contains("stale\n"));
	}

	@Test
	public void aLoadingLayoutInWorkPathShowsTheDesignedSplash() throws Exception {
		AppHost.seed("print('up')");
		File layout = new File(AppHost.workPath(), "res/layout/loading.layout");
		layout.getParentFile().mkdirs();
		Files.write(layout.toPath(), ("{\"color\":\"#fff\",\"width\":320,\"height\":460,\"x\":0,\"y\":0,"
				+ "\"image\":\"none.png\",\"items\":[]}").getBytes("UTF-8"));
		AppHost host = new AppHost();
		// Uses open rather than launch, so the splash can be checked before run lets the start
		// finish.
		LoadActivity load = host.open();
		ProgressBar bar = (ProgressBar) load.findViewById(R.id.progressBar_Loading);
		assertNotNull(bar);
		// The bar's width follows the layout's width: 320 / 8 gives 40.
		assertEquals(320 / 8, bar.getLayoutParams().width);
		host.run();
		assertTrue(AppHost.luaPrints().contains("up\n"));
	}

	@Test
	public void aMissingScriptStopsTheStart() throws Exception {
		AppHost.seed("print('up')");
		// With Json.lua gone, the start shows the toast, finishes LoadActivity, opens no page and
		// runs no Lua.
		new File(AppHost.workPath(), "MLink/Native/Json.lua").delete();
		AppHost host = new AppHost();
		LoadActivity load = host.launch();

		assertTrue(load.isFinishing());
		assertEquals("Json文件不完整！", ShadowToast.getTextOfLatestToast());
		assertTrue(host.stack.isEmpty());
		assertTrue(AppHost.luaPrints().isEmpty());
	}
}

/*
 * Runs MYApp:installApp from Lua, which opens an InstallActivity, while a local HttpServer serves
 * a 500000-byte APK. The successful run checks the installer intent, the saved file's bytes and
 * permissions, the progress text and that the activity finishes. Three failing downloads then each
 * have to show exactly one failure dialog, and its neutral button has to finish the activity.
 * host.external collects the intents started outside the app, so it must still hold only the first
 * installer intent at the end.
 */
package com.LansaLix.plugins.MLNative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.LansaLix.AppHost;
import com.LansaLix.utils.MLUtils.MYAppTest;
import com.evtano.ydkj.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {

	/**
	 * Runs the install call with the page P that MYAppTest.LUA stores, takes the activity it
	 * opened, then advances the main looper 50 ms so the activity's startup work runs before the
	 * caller starts waiting.
	 */
	private InstallActivity install(AppHost host, String url) throws Exception {
		MYAppTest.lua(host, "MYApp:installApp('" + url + "', P, nil)");
		InstallActivity a = (InstallActivity) host.top();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return a;
	}

	@Test
	public void installAppDownloadsTheApkAndStartsTheInstaller() throws Exception {
		byte[] apk = new byte[500000];
		// Filling with 7 rather than zeros lets the byte comparison catch a file that was only
		// allocated or cut short.
		Arrays.fill(apk, (byte) 7);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.apk", x -> {
			// Any query string turns the status into 404 while the body is still sent, so url +
			// "?404" fails on the status alone.
			x.sendResponseHeaders(x.getRequestURI().getQuery() == null ? 200 : 404, apk.length);
			x.getResponseBody().write(apk);
			x.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.apk";
			AppHost host = AppHost.start(MYAppTest.LUA);
			InstallActivity a = install(host, url);
			host.runUntil(() -> !host.external.isEmpty(), 10000);

			File saved = new File(Environment.getExternalStorageDirectory(), "downloadtemp/update.apk");
			Intent i = host.external.get(0).intent;
			// The intent must be a view action with the APK MIME type, pointing at the saved
			// file's path.
			assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive " + saved.toURI().getPath(),
					i.getAction() + " " + i.getType() + " " + i.getData().getPath());
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
			// The saved APK has to be readable by everyone, which is what the installer needs to
			// open it.
			assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(saved.toPath())));
			assertEquals("下载进度100%", ((TextView) a.findViewById(R.id.result)).getText().toString());
			assertTrue(a.isFinishing());

			// Binding port 0 and closing the socket gives a port that nothing listens on, so the
			// second case gets a refused connection.
			int port;
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			// The three failures are a 404 status, a refused connection, and the good URL once the
			// target file can no longer be written.
			for (String bad : new String[] {url + "?404", "http://127.0.0.1:" + port + "/a.apk", url}) {
				if (bad.equals(url)) {
					// Creating a child under saved turns update.apk into a directory, so writing
					// the download there fails.
					new File(saved, "x").mkdirs();
				}
				ShadowDialog.reset();
				a = install(host, bad);
				host.runUntil(() -> !ShadowDialog.getShownDialogs().isEmpty(), 10000);
				// The pause and the extra run give a late second dialog the chance to appear, so
				// the count of 1 also rules out duplicates.
				Thread.sleep(200);
				host.run();
				assertEquals(bad, 1, ShadowDialog.getShownDialogs().size());
				AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
				assertEquals("下载失败", shadowOf(d).getMessage().toString());
				d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
				host.run();
				assertTrue(a.isFinishing());
			}
			assertEquals(1, host.external.size());
		} finally {
			server.stop(0);
		}
	}
}

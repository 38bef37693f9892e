/*
 * Shows two MYPhotoViews: one from the local a.png (40x20) with no default, and one from an HTTP
 * URL with the local d.png (10x10) as its default. The server handler blocks on a latch, so the
 * test can see the default in place before the remote 30x60 image is allowed to arrive and replace
 * it. Images are told apart by their sizes.
 */
package com.LansaLix.plugins.MLView.MLPhotoView;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;

import com.LansaLix.AppHost;
import com.LansaLix.core.MYLinkTemplate;
import com.LansaLix.plugins.MLView.MLImage.MYImage;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MYPhotoViewTest {

	/**
	 * Encodes a blank RGB image of w by h as PNG bytes, so each image can be recognised by its
	 * dimensions alone.
	 */
	static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * Reads the width of the bitmap the view is showing; the view's drawable must be a
	 * BitmapDrawable.
	 */
	static int width(MYPhotoView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void aLocalImageShowsAtOnceAndAnHttpOneArrivesAfterTheDefault() throws Exception {
		// Clearing the cache keeps images left over from other tests from being shown.
		MYImage.clearAllImageCache();
		final byte[] remote = png(30, 60);
		final CountDownLatch release = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/b.png", ex -> {
			try {
				// Holds the response until the test releases it; on interruption it returns
				// without answering.
				release.await();
			} catch (InterruptedException e) {
				return;
			}
			ex.sendResponseHeaders(200, remote.length);
			ex.getResponseBody().write(remote);
			ex.close();
		});
		server.start();
		try {
			AppHost.seed("");
			File work = AppHost.workPath();
			java.nio.file.Files.write(new File(work, "a.png").toPath(), png(40, 20));
			java.nio.file.Files.write(new File(work, "d.png").toPath(), png(10, 10));
			AppHost host = AppHost.start("MLNative.registerStatic('NavCtrl', function(code, seq, page, root)\n"
					+ " if code ~= 1 then return 0 end\n"
					+ " root:addView(luajava.new(MYPhotoView, 200, 100, 'a.png', '', page))\n"
					+ " root:addView(luajava.new(MYPhotoView, 200, 100, 'http://127.0.0.1:"
					+ server.getAddress().getPort() + "/b.png', 'd.png', page))\n"
					+ "end)\n"
					+ "BaseActivityCore:getInstance():getNavCtrl():push(1, 1)\n");
			MYLinkTemplate page = (MYLinkTemplate) host.top();
			MYPhotoView local = (MYPhotoView) page.rootView.getChildAt(0);
			final MYPhotoView remoteView = (MYPhotoView) page.rootView.getChildAt(1);
			assertEquals(40, width(local));
			// Width 10 is d.png, so the default is shown while the request is still held.
			assertEquals(10, width(remoteView));
			release.countDown();
			// Waits up to 5 s for the decoded remote image, whose width is 30.
			host.runUntil(() -> width(remoteView) == 30, 5000);
			assertEquals(60, ((BitmapDrawable) remoteView.getDrawable()).getBitmap().getHeight());
		} finally {
			server.stop(0);
		}
	}
}

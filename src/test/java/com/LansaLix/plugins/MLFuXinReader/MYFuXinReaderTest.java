/*
 * Drives the MYFuXinReader Lua plugin from a pushed Lua page and checks what it reports as
 * documents are opened, paged, exported and destroyed. pdf() writes small page-counted PDFs to
 * external storage. The Lua script maps each code of a 'Test' callback to one plugin call and then
 * prints path, total pages and current page. test() fires that callback and drains the host so
 * last() can read the printed line.
 */
package com.LansaLix.plugins.MLFuXinReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.LansaLix.AppHost;
import com.LansaLix.FoxitReaderApp;
import com.LansaLix.base.BaseActivityCore;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MYFuXinReaderTest {

	/**
	 * Writes a header plus one /Type/Page object per page, so 5 yields objects 1 to 5, the total
	 * the assertions expect back.
	 */
	static File pdf(String name, int pages) throws Exception {
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		for (int i = 1; i <= pages; i++) {
			sb.append(i).append(" 0 obj<</Type/Page>>endobj\n");
		}
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(f.toPath(), sb.toString().getBytes("UTF-8"));
		return f;
	}

	/**
	 * Fails with an index error if Lua has printed nothing yet.
	 */
	static String last() {
		List<String> prints = AppHost.luaPrints();
		return prints.get(prints.size() - 1);
	}

	@Test
	public void aPdfOpenedBeforeTheReaderIsBoundOpensOnceItConnects() throws Exception {
		FoxitReaderApp.install();
		File doc = pdf("doc.pdf", 5);
		File other = pdf("other.pdf", 2);
		// openPDF runs inside the push callback, before the reader service is connected, and the
		// 'Test' callback only exists once that push has run.
		AppHost host = AppHost.start("MLNative.registerStatic('NavCtrl', function(code, seq, page, root)\n"
				+ " if code ~= 1 then return 0 end\n"
				+ " MYFuXinReader:openPDF('doc.pdf', page)\n"
				+ " print(MYFuXinReader:currentPdfPath(page))\n"
				+ " MLNative.registerStatic('Test', function(c, s)\n"
				+ "  if c == 1 then MYFuXinReader:jumpToPage(s, page)\n"
				+ "  elseif c == 2 then MYFuXinReader:exportFDF(s, page)\n"
				+ "  elseif c == 3 then MYFuXinReader:openPDF(s, page)\n"
				+ "  elseif c == 4 then MYFuXinReader:openPDF2(page)\n"
				+ "  else MYFuXinReader:pdfDestroy(page) end\n"
				+ "  print(MYFuXinReader:currentPdfPath(page), MYFuXinReader:currentPdfTotalPage(page),"
				+ " MYFuXinReader:currentPdfPage(page))\n"
				+ " end)\n"
				+ "end)\n"
				+ "BaseActivityCore:getInstance():getNavCtrl():push(1, 1)\n");
		// The path asked for straight after openPDF is still nil.
		assertTrue(AppHost.luaPrints().contains("nil\n"));
		test(host, 1, "3");
		assertEquals(doc.getPath() + "  5  3\n", last());
		// A non-numeric page leaves the current page at 3.
		test(host, 1, "x");
		assertEquals(doc.getPath() + "  5  3\n", last());
		test(host, 2, "out.fdf");
		String fdf = new String(Files.readAllBytes(new File(doc.getParent(), "out.fdf").toPath()), "UTF-8");
		assertTrue(fdf.startsWith("%FDF-1.2") && fdf.contains("/F (" + doc.getPath() + ")"));
		// Opening another document resets the current page to 0.
		test(host, 3, "other.pdf");
		assertEquals(other.getPath() + "  2  0\n", last());
		test(host, 4, null);
		assertTrue(ShadowLog.getLogsForTag("ReaderService").get(0).msg.startsWith("open: " + other.getPath()));
		test(host, 5, null);
		assertEquals("nil  nil  nil\n", last());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	/**
	 * arg becomes the callback's second value (s in Lua), and run() lets its prints land before
	 * any assertion.
	 */
	static void test(AppHost host, int code, String arg) {
		BaseActivityCore.getInstance().callbackStatic("Test", code, new Object[] {arg});
		host.run();
	}
}

/*
 * Loads PDF files into MYPdfViews built by Lua and checks the status codes each view reports, the
 * layout of its pages, the error paths, freeing the document and redrawing pages on scroll.
 * start() makes one 300-wide view per file name, each with a callback that prints the file name,
 * the code and the status, and registers a Test callback: 1 destroys view i, 2 removes view i from
 * the root, and any other code scrolls the first view's child to y = i. pages() digs the page
 * container out of a view two levels down.
 */
package com.LansaLix.plugins.MLView.MLPDFView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.LansaLix.AppHost;
import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.core.MYLinkTemplate;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MYPdfViewTest {
	/**
	 * The Kids list puts object 4 first; it has no MediaBox, so it takes the parent's 200x100,
	 * while object 3 sets its own 100x200.
	 */
	static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
			+ "2 0 obj<</Type/Pages/Kids[4 0 R 3 0 R]/Count 2/MediaBox[0 0 200 100]>>endobj\n"
			+ "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 100 200]>>endobj\n"
			+ "4 0 obj<</Type/Page/Parent 2 0 R>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";

	/**
	 * files is spliced in as the body of a Lua table literal, so it must be quoted Lua strings
	 * separated by commas; h is the height of every view.
	 */
	static AppHost start(String files, int h) throws Exception {
		AppHost host = AppHost.start("MLNative.registerStatic('NavCtrl', function(code, seq, page, root)\n"
				+ " if code ~= 1 then return 0 end\n"
				+ " local vs = {}\n"
				+ " for i, f in ipairs({" + files + "}) do\n"
				+ "  local v = luajava.new(MYPdfView, f, 300, " + h + ", page)\n"
				+ "  MLNative.register(v, function(c, s) print(f, c, s) end)\n"
				+ "  root:addView(v)\n"
				+ "  vs[i] = v\n"
				+ " end\n"
				+ " MLNative.registerStatic('Test', function(c, i)\n"
				+ "  local v = vs[i]\n"
				+ "  if c == 1 then v:onPdfDestory() elseif c == 2 then root:removeView(v)\n"
				+ "  else vs[1]:getChildAt(0):scrollTo(0, i) end\n"
				+ " end)\n"
				+ "end)\n"
				+ "BaseActivityCore:getInstance():getNavCtrl():push(1, 1)\n");
		return host;
	}

	static void write(String name, String text) throws Exception {
		File f = new File(AppHost.workPath(), name);
		// ISO-8859-1 maps each character to exactly one byte, so the file holds the PDF bytes
		// exactly as written.
		Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
	}

	static void test(AppHost host, int code, int i) {
		BaseActivityCore.getInstance().callbackStatic("Test", code, new Object[] {i});
		host.run();
	}

	/**
	 * Takes the i-th root child as a PDF view; its first child is the one Test scrolls, and that
	 * child's first child holds one view per page.
	 */
	static ViewGroup pages(MYLinkTemplate page, int i) {
		ViewGroup pdf = (ViewGroup) page.rootView.getChildAt(i);
		return (ViewGroup) ((ViewGroup) pdf.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void aTwoPagePdfTellsLuaEachStatusAndShowsItsPagesInProportion() throws Exception {
		AppHost.seed("");
		write("doc.pdf", PDF);
		AppHost host = start("'doc.pdf'", 400);
		MYLinkTemplate page = (MYLinkTemplate) host.top();
		// Loading reports statuses 0 to 3 in order.
		assertEquals(Arrays.asList("doc.pdf  1  0\n", "doc.pdf  1  1\n", "doc.pdf  1  2\n", "doc.pdf  1  3\n"),
				AppHost.luaPrints().subList(AppHost.luaPrints().size() - 4, AppHost.luaPrints().size()));
		ViewGroup pages = pages(page, 0);
		assertEquals(2, pages.getChildCount());
		// Pages are scaled to the 300 px width: the 200x100 page becomes 300x150 and the 100x200
		// page becomes 300x600.
		assertEquals(150, pages.getChildAt(0).getHeight());
		assertEquals(600, pages.getChildAt(1).getHeight());
		assertEquals(300, pages.getChildAt(1).getWidth());
	}

	/** How many of the app's log lines start with prefix. */
	private static int logged(String prefix) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MLink")) {
			n += item.msg.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aMissingEmptyOrBrokenFileLeavesAnEmptyView() throws Exception {
		AppHost.seed("");
		write("empty.pdf", "");
		write("bad.pdf", "not a pdf");
		AppHost host = start("'none.pdf', 'empty.pdf', 'bad.pdf'", 400);
		MYLinkTemplate page = (MYLinkTemplate) host.top();
		// The missing and the empty file leave their view with no children. The broken file still
		// gets the inner containers but no pages and reports -1. Two of the three log "PDFVIEW is
		// not at".
		assertEquals(0, ((ViewGroup) page.rootView.getChildAt(0)).getChildCount());
		assertEquals(0, ((ViewGroup) page.rootView.getChildAt(1)).getChildCount());
		assertEquals(0, pages(page, 2).getChildCount());
		assertTrue(AppHost.luaPrints().contains("bad.pdf  1  -1\n"));
		assertEquals(2, logged("PDFVIEW is not at"));
	}

	@Test
	public void destroyingAndDetachingFreeTheDocumentOnce() throws Exception {
		AppHost.seed("");
		write("doc.pdf", PDF);
		AppHost host = start("'doc.pdf', 'doc.pdf'", 400);
		MYLinkTemplate page = (MYLinkTemplate) host.top();
		ViewGroup first = pages(page, 0);
		ViewGroup second = pages(page, 1);
		// Destroys view 1 and then removes it, then removes view 2 and then destroys it; across
		// the four calls, exactly one "destory" line may be logged.
		test(host, 1, 1);
		test(host, 2, 1);
		test(host, 2, 2);
		test(host, 1, 2);
		assertEquals(0, first.getChildCount());
		assertEquals(0, second.getChildCount());
		assertEquals(1, logged("  PDFVIEW is destory!"));
	}

	@Test
	public void scrollingDrawsThePagesThatComeOnScreenAgainAfterFreeingThoseFarAway() throws Exception {
		AppHost.seed("");
		write("doc.pdf", PDF);
		// With a height of 100, the 600 px second page begins far below the visible area.
		AppHost host = start("'doc.pdf'", 100);
		int printed = AppHost.luaPrints().size();
		// Scrolling down to 650 and back to 0 must report statuses 2 and 3 once for each move,
		// since pages that come back into view are drawn again.
		test(host, 3, 650);
		test(host, 3, 0);
		List<String> prints = AppHost.luaPrints();
		assertEquals(Arrays.asList("doc.pdf  1  2\n", "doc.pdf  1  3\n", "doc.pdf  1  2\n", "doc.pdf  1  3\n"),
				prints.subList(printed, prints.size()));
	}
}

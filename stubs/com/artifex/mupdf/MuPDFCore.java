// Stands in for the MuPDF renderer, which cannot be had here. It reads the page count and the page
// sizes from the PDF file and draws each page as a blank sheet.
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
	private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+\\d+\\s+obj(.*?)endobj", Pattern.DOTALL);
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages(?![A-Za-z])");
	private static final Pattern PARENT = Pattern.compile("/Parent\\s+(\\d+)\\s+\\d+\\s+R");
	private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
	private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
	private static final Pattern MEDIABOX = Pattern.compile(
			"/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");

	/** Each page's width and height in points, in page order. */
	private List<PointF> mPageSizes = new ArrayList<PointF>();

	/**
	 * Opens the PDF at path. A file that cannot be read or holds no page does not open.
	 */
	public MuPDFCore(String path) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
		} finally {
			in.close();
		}
		// Object dictionaries by number; a later object of the same number (an update) wins.
		Map<Integer, String> dicts = new HashMap<Integer, String>();
		List<Integer> order = new ArrayList<Integer>();
		Matcher m = OBJ.matcher(new String(data, "ISO-8859-1"));
		while (m.find()) {
			String body = m.group(2);
			int stream = body.indexOf("stream");
			Integer num = Integer.valueOf(m.group(1));
			dicts.put(num, stream >= 0 ? body.substring(0, stream) : body);
			order.add(num);
		}
		// Pages in the order of the page tree from its root, else in file order.
		List<Integer> pages = new ArrayList<Integer>();
		for (Integer num : order) {
			String d = dicts.get(num);
			if (PAGES.matcher(d).find() && !PARENT.matcher(d).find()) {
				collect(num, dicts, pages);
				break;
			}
		}
		if (pages.isEmpty()) {
			for (Integer num : order) {
				if (PAGE.matcher(dicts.get(num)).find() && !pages.contains(num)) {
					pages.add(num);
				}
			}
		}
		for (Integer num : pages) {
			mPageSizes.add(mediaBox(num, dicts));
		}
		if (mPageSizes.isEmpty()) {
			throw new IOException("no pages in " + path);
		}
	}

	private static void collect(Integer num, Map<Integer, String> dicts, List<Integer> pages) {
		String d = dicts.get(num);
		if (d == null) {
			return;
		}
		if (PAGE.matcher(d).find()) {
			pages.add(num);
		} else if (PAGES.matcher(d).find()) {
			Matcher kids = KIDS.matcher(d);
			if (kids.find()) {
				Matcher ref = REF.matcher(kids.group(1));
				while (ref.find()) {
					collect(Integer.valueOf(ref.group(1)), dicts, pages);
				}
			}
		}
	}

	/** The page's MediaBox, else the nearest one up its /Parent chain, else US Letter. */
	private static PointF mediaBox(Integer num, Map<Integer, String> dicts) {
		String d = dicts.get(num);
		while (d != null) {
			Matcher box = MEDIABOX.matcher(d);
			if (box.find()) {
				float w = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
				float h = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
				return new PointF(Math.abs(w), Math.abs(h));
			}
			Matcher parent = PARENT.matcher(d);
			d = parent.find() ? dicts.get(Integer.valueOf(parent.group(1))) : null;
		}
		return new PointF(612, 792);
	}

	public int countPages() {
		return mPageSizes.size();
	}

	/** Width (x) and height (y) of the page in points. */
	public PointF getPageSize(int page) {
		return mPageSizes.get(page);
	}

	/** Draws the page over the whole bitmap: a blank sheet. */
	public void drawPage(Bitmap bm, int page) {
		bm.eraseColor(Color.WHITE);
	}

	public void onDestroy() {
		mPageSizes.clear();
	}
}

// Stands in for the service of the Foxit reader app (action "com.fuxin.adal.renda", package
// "com.foxit.reader.rms"), which cannot be had here. It shows nothing: it keeps the open document's
// path, its page count read from the file and the current page, and writes FDF files.
package com.fuxin.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.artifex.mupdf.MuPDFCore;

import java.io.FileOutputStream;
import java.io.IOException;

public class ReaderService extends Service {
	private static final String TAG = "ReaderService";
	private String mPath;
	private int mPageCount;
	private int mPage;

	private final IFoxitMobileReader.Stub mBinder = new IFoxitMobileReader.Stub() {
		/** A file that does not open as a PDF is logged and leaves the open document as it was. */
		public void openDocument(String path, boolean readOnly) {
			try {
				MuPDFCore core = new MuPDFCore(path);
				mPageCount = core.countPages();
				core.onDestroy();
			} catch (IOException e) {
				Log.e(TAG, "cannot open " + path + ": " + e.getMessage());
				return;
			}
			mPath = path;
			mPage = 0;
		}

		public void test() {
			Log.i(TAG, "open: " + mPath + " page " + mPage + " of " + mPageCount);
		}

		public String getDocumentPath() {
			return mPath;
		}

		public int getDocumentPageCount() {
			return mPageCount;
		}

		public int getCurrentPageIndex() {
			return mPage;
		}

		/** A page the document does not have is not gone to. */
		public void jumpToPage(int pageIndex) {
			if (pageIndex >= 0 && pageIndex < mPageCount) {
				mPage = pageIndex;
			}
		}

		/** The FDF names the open document and holds its (here no) field values. */
		public void exportFDF(String path) {
			if (mPath == null) {
				Log.e(TAG, "no document to export");
				return;
			}
			String file = mPath.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
			String fdf = "%FDF-1.2\n1 0 obj\n<< /FDF << /F (" + file + ") /Fields [ ] >> >>\nendobj\n"
					+ "trailer\n<< /Root 1 0 R >>\n%%EOF\n";
			try {
				FileOutputStream out = new FileOutputStream(path);
				out.write(fdf.getBytes("UTF-8"));
				out.close();
			} catch (IOException e) {
				Log.e(TAG, "cannot write " + path + ": " + e.getMessage());
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}

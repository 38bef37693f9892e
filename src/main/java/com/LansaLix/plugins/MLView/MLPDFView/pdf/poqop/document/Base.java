package com.LansaLix.plugins.MLView.MLPDFView.pdf.poqop.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.LansaLix.plugins.MLView.MLPDFView.pdf.poqop.document.events.DecoingListener;
import com.LansaLix.utils.MLLog;
import com.artifex.mupdf.MuPDFCore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A PDF document as a w x h view that scrolls through its pages from top to bottom. Each page is a
 * view as wide as the document view and as tall as its page's proportions ask. The pages on screen
 * are drawn by the renderer; pages more than a screen away are freed. The listener hears each
 * change of the decoding status, posted to the main thread after the call that made it.
 */
public class Base {
	/** init began opening the document. */
	public static final int STATUS_OPENING = 0;
	/** The document is open and its pages are laid out. */
	public static final int STATUS_OPENED = 1;
	/** Pages that came on screen are being drawn. */
	public static final int STATUS_DECODING = 2;
	/** Every page on screen is drawn. */
	public static final int STATUS_DECODED = 3;
	/** The document could not be opened. */
	public static final int STATUS_ERROR = -1;

	private final Uri mUri;
	private final int mWidth;
	private final int mHeight;
	private final Context mContext;
	private final DecoingListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<PageView> mQueue = new ArrayList<PageView>();
	private int mStatus = Integer.MIN_VALUE;
	private MuPDFCore mCore;
	private ScrollView mView;
	private LinearLayout mPages;

	private final Runnable mDecode = new Runnable() {
		public void run() {
			for (PageView p : mQueue) {
				p.mBitmap = Bitmap.createBitmap(p.getWidth(), p.getHeight(), Bitmap.Config.ARGB_8888);
				mCore.drawPage(p.mBitmap, p.mIndex);
				p.invalidate();
			}
			mQueue.clear();
			setStatus(STATUS_DECODED);
		}
	};

	public Base(Uri uri, int w, int h, Context ctx, DecoingListener listener) {
		this.mUri = uri;
		this.mWidth = w;
		this.mHeight = h;
		this.mContext = ctx;
		this.mListener = listener;
	}

	/**
	 * Opens the document and builds the view with one page view for each of its pages. A document
	 * that cannot be opened is logged and leaves the view empty.
	 */
	public void init() {
		mView = new ScrollView(mContext) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
				update();
			}

			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				update();
			}
		};
		mView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
		mPages = new LinearLayout(mContext);
		mPages.setOrientation(LinearLayout.VERTICAL);
		mView.addView(mPages, new FrameLayout.LayoutParams(mWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
		setStatus(STATUS_OPENING);
		try {
			mCore = new MuPDFCore(mUri.getPath());
		} catch (IOException e) {
			MLLog.e("PDF " + mUri + " does not open: " + e.getMessage());
			setStatus(STATUS_ERROR);
			return;
		}
		for (int i = 0; i < mCore.countPages(); i++) {
			PointF size = mCore.getPageSize(i);
			mPages.addView(new PageView(mContext, i), new LinearLayout.LayoutParams(mWidth,
					Math.round(mWidth * size.y / size.x)));
		}
		setStatus(STATUS_OPENED);
	}

	public View getView() {
		return mView;
	}

	/** Frees the pages and the document; nothing is reported after this. */
	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		mQueue.clear();
		if (mPages != null) {
			for (int i = 0; i < mPages.getChildCount(); i++) {
				((PageView) mPages.getChildAt(i)).free();
			}
			mPages.removeAllViews();
		}
		if (mCore != null) {
			mCore.onDestroy();
			mCore = null;
		}
	}

	/** Queues the pages on screen that are not drawn yet and frees those more than a screen away. */
	private void update() {
		if (mCore == null) {
			return;
		}
		int top = mView.getScrollY();
		int h = mView.getHeight();
		for (int i = 0; i < mPages.getChildCount(); i++) {
			PageView p = (PageView) mPages.getChildAt(i);
			if (p.getBottom() > top && p.getTop() < top + h) {
				if (p.mBitmap == null && !mQueue.contains(p)) {
					mQueue.add(p);
				}
			} else if (p.getBottom() < top - h || p.getTop() > top + 2 * h) {
				p.free();
			}
		}
		if (!mQueue.isEmpty() && mStatus != STATUS_DECODING) {
			setStatus(STATUS_DECODING);
			mHandler.post(mDecode);
		}
	}

	private void setStatus(final int status) {
		if (status == mStatus) {
			return;
		}
		mStatus = status;
		mHandler.post(new Runnable() {
			public void run() {
				mListener.onChanged(status);
			}
		});
	}

	private class PageView extends View {
		final int mIndex;
		Bitmap mBitmap;

		PageView(Context ctx, int index) {
			super(ctx);
			this.mIndex = index;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mBitmap != null) {
				canvas.drawBitmap(mBitmap, 0, 0, null);
			}
		}

		void free() {
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}
}

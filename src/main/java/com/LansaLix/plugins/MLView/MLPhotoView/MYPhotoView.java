/*
 * Shows a zoomable image in a fixed-size plugin view that sets its own absolute frame. At
 * construction it shows the default image, if one is given, and then loads the content path. An
 * http-prefixed path goes to the activity's image worker. Any other path is read through
 * Utils.getSrc and replaces the default image at once. The plugin lifecycle hooks do nothing.
 */
package com.LansaLix.plugins.MLView.MLPhotoView;

import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLView.MLPhotoView.uk.co.senab.photoview.PhotoView;
import com.LansaLix.utils.Utils;

public class MYPhotoView extends PhotoView implements MLPlugin {
	public int mWidth = 0;
	public int mHeight = 0;
	public int mX = 0;
	public int mY = 0;
	private String defaultImg;
	private String path;

	public MYPhotoView(int w, int h, String pathContent, String defaultImg,
			MLinkBaseActivity ctx) {
		super(ctx);
		this.mWidth = w;
		this.mHeight = h;
		this.defaultImg = defaultImg;
		this.path = pathContent;
		init(ctx);
	}

	public void setType() {
		// Only runs when called; the constructor does not set a scale type.
		this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	private void init(MLinkBaseActivity ctx) {
		this.setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth, mHeight, 0,
				0));
		// A null or empty default skips the placeholder, so with an http path only the worker's
		// load sets an image.
		if (!"".equals(defaultImg) && defaultImg != null) {
			this.setImageBitmap(Utils.getSrc(defaultImg, ctx));
		}
		if (path != null && !"".equals(path)) {
			if (path.startsWith("http")) {
				ctx.mImageWorker.loadBitmap(path, this);
			} else {
				this.setImageBitmap(Utils.getSrc(path, ctx));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the stored frame in place of the bounds the parent passes in.
		super.onLayout(changed, this.mX, this.mY, this.mX + mWidth, this.mY
				+ mHeight);
		if (changed)
			this.layout(this.mX, this.mY, this.mX + mWidth, this.mY + mHeight);

	}

	void setFrames(int x, int y, int width, int height) {
		// Stores the frame that onLayout and onMeasure use, then asks for a new pass so it takes
		// effect.
		this.mX = x;
		this.mY = y;
		this.mWidth = width;
		this.mHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured size is always the stored width and height.
		this.setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	public int hashcode() {
		return this.hashCode();
	}

	@Override
	public void onPluginCreate() {
	}

	@Override
	public void onPluginDestroy() {
	}

	@Override
	public void onPluginPause() {
	}

	@Override
	public void onPluginResume() {
	}

	@Override
	public void onPluginStart() {
	}

}

// Stands in for the vendored PhotoView library (an ImageView that zooms and pans), which no registry
// here serves.
package com.LansaLix.plugins.MLView.MLPhotoView.uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms its image with two fingers (between 1x and 3x of the scale type's fit)
 * and pans the zoomed image with one; the image's edges never come inside the view while it is
 * larger than the view. The scale type set on it places the unzoomed image.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private ScaleType mScaleType = ScaleType.FIT_CENTER;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		super(context);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float s = getScale();
						float f = Math.max(1f / s, Math.min(MAX_SCALE / s, detector.getScaleFactor()));
						mSuppMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
						apply();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mScaleDetector.isInProgress() || getScale() <= 1f) {
					return false;
				}
				mSuppMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}
		});
	}

	/** The zoom over the scale type's fit: 1 unzoomed. */
	public float getScale() {
		float[] v = new float[9];
		mSuppMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		mScaleType = scaleType;
		reset();
	}

	@Override
	public ScaleType getScaleType() {
		return mScaleType;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		reset();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// While zoomed the image keeps the fingers from a scrolling parent.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		}
		return true;
	}

	/** Unzooms and places the image by the scale type in the view's size. */
	private void reset() {
		Drawable d = getDrawable();
		// ImageView's constructor may call this before the fields are set.
		if (mSuppMatrix == null || d == null) {
			return;
		}
		mSuppMatrix.reset();
		float vw = getWidth();
		float vh = getHeight();
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		mBaseMatrix.reset();
		RectF src = new RectF(0, 0, dw, dh);
		RectF dst = new RectF(0, 0, vw, vh);
		if (mScaleType == ScaleType.CENTER || mScaleType == ScaleType.CENTER_CROP
				|| mScaleType == ScaleType.CENTER_INSIDE) {
			float s = 1f;
			if (mScaleType == ScaleType.CENTER_CROP) {
				s = Math.max(vw / dw, vh / dh);
			} else if (mScaleType == ScaleType.CENTER_INSIDE) {
				s = Math.min(1f, Math.min(vw / dw, vh / dh));
			}
			mBaseMatrix.setScale(s, s);
			mBaseMatrix.postTranslate((vw - dw * s) / 2, (vh - dh * s) / 2);
		} else if (mScaleType == ScaleType.FIT_XY) {
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
		} else if (mScaleType == ScaleType.FIT_START) {
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
		} else if (mScaleType == ScaleType.FIT_END) {
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
		} else {
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** Keeps the zoomed image over the whole view (centred where it is smaller) and shows it. */
	private void apply() {
		Drawable d = getDrawable();
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(r);
		float dx = fit(r.left, r.right, getWidth());
		float dy = fit(r.top, r.bottom, getHeight());
		mSuppMatrix.postTranslate(dx, dy);
		mDrawMatrix.postTranslate(dx, dy);
		setImageMatrix(mDrawMatrix);
	}

	private static float fit(float start, float end, float size) {
		if (end - start <= size) {
			return (size - end - start) / 2;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}

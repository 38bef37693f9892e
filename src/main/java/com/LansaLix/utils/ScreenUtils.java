/*
 * Captures a view by drawing it onto a canvas over a new bitmap.
 */
package com.LansaLix.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class ScreenUtils {

	/** A picture of the view as drawn. */
	public static BitmapDrawable viewToBitmap(View view) {
		// Math.max keeps each side at least 1 because createBitmap rejects a zero width or height,
		// which a view has before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDrawable(view.getResources(), bitmap);
	}
}

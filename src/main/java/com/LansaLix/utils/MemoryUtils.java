package com.LansaLix.utils;

import android.content.Context;

import com.LansaLix.plugins.MLView.MLImage.MYImage;

public class MemoryUtils {

	/** Frees the image cache before a camera app takes the memory. */
	public static void cleanMemory(Context ctx) {
		MYImage.clearAllImageCache();
		System.gc();
	}
}

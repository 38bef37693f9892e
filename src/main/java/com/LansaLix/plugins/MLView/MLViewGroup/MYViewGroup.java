package com.LansaLix.plugins.MLView.MLViewGroup;

import android.content.Context;
import android.widget.AbsoluteLayout;

/**
 * A page's root view, w by h, that Lua builds into.
 */
public class MYViewGroup extends AbsoluteLayout {

	public MYViewGroup(int w, int h, Context ctx) {
		super(ctx);
		setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
	}
}

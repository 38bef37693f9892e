package com.LansaLix.plugins.MLView.MLinkGroup;

import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.LansaLix.core.MYLinkTemplate;
import com.LansaLix.plugins.MLView.MLViewGroup.MYViewGroup;
import com.evtano.ydkj.R;

/**
 * Split-view page: vcNum panes side by side, the first leftWiewWidth wide and the others sharing
 * the rest of the width. Lua gets NavCtrl 1 with seq, this page and the panes, and builds into
 * each pane; the rest of the page's handling is MYLinkTemplate's.
 */
public class MLinkGroupActivity extends MYLinkTemplate {

	@Override
	protected Object[] onCreateViews(AbsoluteLayout al) {
		int leftWiewWidth = getIntent().getIntExtra("leftWiewWidth", 0);
		int vcNum = getIntent().getIntExtra("vcNum", 1);
		LinearLayout group = (LinearLayout) getLayoutInflater().inflate(R.layout.mlink_activity_group, al, false);
		al.addView(group, new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0));
		Object[] args = new Object[vcNum + 2];
		args[0] = seq;
		args[1] = this;
		int left = 0;
		for (int i = 0; i < vcNum; i++) {
			int right = i == 0 ? leftWiewWidth : leftWiewWidth + (screenWidth - leftWiewWidth) * i / (vcNum - 1);
			MYViewGroup pane = new MYViewGroup(right - left, screenHeight, this);
			group.addView(pane, new LinearLayout.LayoutParams(right - left, screenHeight));
			args[i + 2] = pane;
			left = right;
		}
		return args;
	}
}

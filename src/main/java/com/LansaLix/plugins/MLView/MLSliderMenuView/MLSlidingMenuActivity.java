package com.LansaLix.plugins.MLView.MLSliderMenuView;

import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.LansaLix.core.MYLinkTemplate;
import com.LansaLix.plugins.MLView.MLViewGroup.MYViewGroup;
import com.evtano.ydkj.R;

/**
 * Slider-menu page: a content view over a left and/or a right menu. A horizontal swipe on the
 * content slides it aside to show the menu on that side, and back; with autoResetState an open
 * menu closes when the page resumes. Lua gets NavCtrl 1 with seq, this page, the content, the left
 * menu or nil and the right menu or nil; the rest of the page's handling is MYLinkTemplate's.
 */
public class MLSlidingMenuActivity extends MYLinkTemplate {
	private MYViewGroup contentView;
	private boolean leftMenuEnable;
	private int widthOfLeftMenu;
	private boolean rightMenuEnable;
	private int widthOfRightMenu;
	private boolean autoResetState;
	/** Where the content is slid to: the left menu's width when it shows, minus the right one's, or 0. */
	private int offset = 0;

	@Override
	protected Object[] onCreateViews(AbsoluteLayout al) {
		Intent intent = getIntent();
		leftMenuEnable = intent.getBooleanExtra("leftMenuEnable", false);
		widthOfLeftMenu = intent.getIntExtra("widthOfLeftMenu", 0);
		rightMenuEnable = intent.getBooleanExtra("rightMenuEnable", false);
		widthOfRightMenu = intent.getIntExtra("widthOfRightMenu", 0);
		autoResetState = intent.getBooleanExtra("autoResetState", false);
		FrameLayout slider = (FrameLayout) getLayoutInflater().inflate(R.layout.mlink_activity_slidermenu, al, false);
		al.addView(slider, new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0));
		MYViewGroup leftMenu = null;
		MYViewGroup rightMenu = null;
		if (leftMenuEnable) {
			leftMenu = new MYViewGroup(widthOfLeftMenu, screenHeight, this);
			slider.addView(leftMenu, new FrameLayout.LayoutParams(widthOfLeftMenu, screenHeight, Gravity.LEFT));
		}
		if (rightMenuEnable) {
			rightMenu = new MYViewGroup(widthOfRightMenu, screenHeight, this);
			slider.addView(rightMenu, new FrameLayout.LayoutParams(widthOfRightMenu, screenHeight, Gravity.RIGHT));
		}
		contentView = new ContentView();
		slider.addView(contentView, new FrameLayout.LayoutParams(screenWidth, screenHeight));
		return new Object[] {seq, this, contentView, leftMenu, rightMenu };
	}

	/**
	 * A swipe to the right closes the right menu or shows the left one; a swipe to the left closes
	 * the left menu or shows the right one.
	 */
	private void slide(boolean toRight) {
		if (toRight) {
			offset = offset < 0 ? 0 : leftMenuEnable ? widthOfLeftMenu : offset;
		} else {
			offset = offset > 0 ? 0 : rightMenuEnable ? -widthOfRightMenu : offset;
		}
		contentView.animate().translationX(offset);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (autoResetState && offset != 0) {
			offset = 0;
			contentView.animate().translationX(offset);
		}
	}

	/** The content: a MYViewGroup that takes a horizontal swipe on it, even over Lua's views. */
	private class ContentView extends MYViewGroup {
		private final int touchSlop = ViewConfiguration.get(MLSlidingMenuActivity.this).getScaledTouchSlop();
		private float downX;
		private float downY;

		ContentView() {
			super(screenWidth, screenHeight, MLSlidingMenuActivity.this);
		}

		// A horizontal move is taken from the views Lua put in the content.
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
				downY = ev.getY();
			}
			return ev.getAction() == MotionEvent.ACTION_MOVE && isSwipe(ev);
		}

		// The content takes every touch its views leave, so none reaches the menus under it.
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_UP && isSwipe(ev)) {
				slide(ev.getX() > downX);
			}
			return true;
		}

		private boolean isSwipe(MotionEvent ev) {
			float dx = Math.abs(ev.getX() - downX);
			return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		}
	}
}

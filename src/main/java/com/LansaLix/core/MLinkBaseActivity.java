/*
 * Base page for the app. onCreate hides the title bar, copies workPath, the image worker and the
 * screen size from the BaseActivityCore singleton, and sets the shared base layout. The copy is
 * made once, so the singleton must be filled before any page is created. callback and
 * callbackStatic go straight to the singleton's engine. setEnable switches touches off, and
 * activity results are passed on to one optional listener.
 */
package com.LansaLix.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.plugins.MLView.MLViewGroup.MYViewGroup;
import com.LansaLix.utils.ImageCache.ImageWorker;
import com.evtano.ydkj.R;

/**
 * The base of every page: the screen facts and the engine that the page's Lua code talks to.
 */
public class MLinkBaseActivity extends Activity {
	public String workPath;
	public ImageWorker mImageWorker;
	public MYViewGroup rootView;
	public int screenWidth;
	public int screenHeight;
	/** True until the first resume. */
	public boolean isoncreate = true;
	private boolean enable = true;
	private OnActivityResultListener onActivityResultListener;

	public interface OnActivityResultListener {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseActivityCore core = BaseActivityCore.getInstance();
		workPath = core.workPath;
		mImageWorker = core.mImageWorker;
		screenWidth = core.screenWidth;
		screenHeight = core.screenHeight;
		setContentView(R.layout.mlink_activity_base);
	}

	/** While false the page takes no touches. */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When disabled, the event never reaches super and false is returned, so the page's views
		// see no touches at all.
		return enable && super.dispatchTouchEvent(ev);
	}

	public Object callbackStatic(String name, int code, Object[] args) {
		return BaseActivityCore.getInstance().callbackStatic(name, code, args);
	}

	public Object callback(Object obj, int code, Object[] args) {
		return BaseActivityCore.getInstance().callback(obj, code, args);
	}

	public void setOnActivityResultListener(OnActivityResultListener l) {
		onActivityResultListener = l;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (onActivityResultListener != null) {
			onActivityResultListener.onActivityResult(requestCode, resultCode, data);
		}
	}
}

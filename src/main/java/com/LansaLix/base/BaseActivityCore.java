/*
 * Holds one lazily created, process-wide core that pages share. It carries the screen facts and
 * workPath as public fields, a page stack kept by MYLinkNavCtrl, and an MLinkCore that page
 * callbacks are forwarded to. Until startLuaState runs, those callbacks reach an MLinkCore built
 * with a null listener. startLuaState swaps in a fresh engine and loads three scripts through
 * BaseUtils.read with workPath, so workPath must be set before it is called.
 */
package com.LansaLix.base;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MYLinkNavCtrl;
import com.LansaLix.core.luajava.MLinkCore;
import com.LansaLix.core.luajava.MLinkCoreListener;
import com.LansaLix.utils.BaseUtils;
import com.LansaLix.utils.ImageCache.ImageWorker;
import com.LansaLix.utils.MLLog;

/**
 * The app's engine: the screen facts LoadActivity measured, the page stack and the Lua engine
 * that pages report to.
 */
public class BaseActivityCore {
	private static BaseActivityCore instance;
	/**
	 * Static, so the value belongs to the process and not to the instance; this class only stores
	 * and returns it.
	 */
	private static int SEQ = -100;

	public String workPath;
	public int deviceWidth;
	public int deviceHeight;
	public int screenWidth;
	public int screenHeight;
	public boolean isPad;
	public ImageWorker mImageWorker;

	private final MYLinkNavCtrl navCtrl = new MYLinkNavCtrl();
	private MLinkCore mLinkCore = new MLinkCore(null);

	public static synchronized BaseActivityCore getInstance() {
		if (instance == null) {
			instance = new BaseActivityCore();
		}
		return instance;
	}

	public static int getSEQ() {
		return SEQ;
	}

	public static void setSEQ(int seq) {
		SEQ = seq;
	}

	public MYLinkNavCtrl getNavCtrl() {
		return navCtrl;
	}

	public void add(MLinkBaseActivity page) {
		navCtrl.add(page);
	}

	public void pop(int animat) {
		navCtrl.pop(animat);
	}

	public Object callbackStatic(String name, int code, Object[] args) {
		return mLinkCore.callbackStatic(name, code, args);
	}

	public Object callback(Object obj, int code, Object[] args) {
		return mLinkCore.callback(obj, code, args);
	}

	/**
	 * Starts a new Lua engine and runs the framework scripts and the app from workPath.
	 */
	public void startLuaState() {
		mLinkCore = new MLinkCore(new MLinkCoreListener() {
			@Override
			public void onPrint(String msg) {
				MLLog.lua(msg);
			}
		});
		mLinkCore.startMLink();
		// Each script runs after the one before it. A missing script is logged and skipped, and
		// the rest still run.
		String[] scripts = {"MLink/MLNative.lua", "MLink/Native/Json.lua", "src/Application.lua"};
		for (String script : scripts) {
			String source = BaseUtils.read(script, workPath, BaseApplication.mContext, "UTF-8");
			if (source != null) {
				mLinkCore.doLuaString(source);
			} else {
				MLLog.e("PrintLua", script + " is missing");
			}
		}
	}
}

/*
 * Keeps the list of Java classes that each new Lua state exposes. initMethods refills the list.
 * bind, called by LuaStateFactory.newLuaState, sets one global per class, named by its simple name
 * and holding LuaJ's coercion of the class, so Lua can reach its statics and constructors. Both
 * methods lock the list, so a refill cannot interleave with a binding. A state created before
 * initMethods gets no classes.
 */
package com.LansaLix.core.luajava;

import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.plugins.MLFile.MYFile;
import com.LansaLix.plugins.MLFuXinReader.MYFuXinReader;
import com.LansaLix.plugins.MLGuestureLock.MYGuestureLock;
import com.LansaLix.plugins.MLMedia.MYMediaCapture;
import com.LansaLix.plugins.MLMsgPush.xmpp.manager.MessageService;
import com.LansaLix.plugins.MLNative.MYNative;
import com.LansaLix.plugins.MLPay.MYAliPay;
import com.LansaLix.plugins.MLSetBroadCast.MYSetBroadCast;
import com.LansaLix.plugins.MLView.MLListView.model.MYCellImageModel;
import com.LansaLix.plugins.MLView.MLMapView.MYMapView;
import com.LansaLix.plugins.MLView.MLPDFView.MYPdfView;
import com.LansaLix.plugins.MLView.MLPhotoView.MYPhotoView;
import com.LansaLix.plugins.MLView.MLViewGroup.MYViewGroup;
import com.LansaLix.utils.MLUtils.MYApp;

import java.util.ArrayList;

import org.luaj.vm2.lib.jse.CoerceJavaToLua;

/**
 * The Android interface list: the classes whose statics or constructors Lua calls. Each new
 * LuaState binds them as globals under their class names.
 */
public class LuaJavaAPI {
	private static final ArrayList<Class<?>> classes = new ArrayList<Class<?>>();

	public static void initMethods() {
		synchronized (classes) {
			// Clearing first means repeated calls leave each class listed once instead of twice.
			classes.clear();
			Class<?>[] list = {BaseActivityCore.class, MYViewGroup.class, MYFile.class, MYApp.class,
					MYNative.class, MYGuestureLock.class, MYMediaCapture.class, MYAliPay.class,
					MessageService.class, MYFuXinReader.class, MYSetBroadCast.class, MYPdfView.class,
					MYPhotoView.class, MYMapView.class, MYCellImageModel.class};
			for (Class<?> c : list) {
				classes.add(c);
			}
		}
	}

	static void bind(LuaState L) {
		synchronized (classes) {
			for (Class<?> c : classes) {
				// Two classes with the same simple name would map to one global, and the later one
				// in the list would replace the earlier.
				L.setGlobal(c.getSimpleName(), CoerceJavaToLua.coerce(c));
			}
		}
	}
}

/*
 * Tells Robolectric that binding an intent with this action and package connects to the
 * ReaderService component and gets the binder of a newly set-up ReaderService. install must run
 * before the code under test binds.
 */
package com.LansaLix;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.fuxin.app.service.ReaderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Installs the stand-in Foxit reader app: binding its service's intent reaches a fresh ReaderService. */
public class FoxitReaderApp {

	public static void install() {
		Intent intent = new Intent("com.fuxin.adal.renda").setPackage("com.foxit.reader.rms");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.foxit.reader.rms", ReaderService.class.getName()),
				Robolectric.setupService(ReaderService.class).onBind(intent));
	}
}

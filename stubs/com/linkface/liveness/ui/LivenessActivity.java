// Stand-in for the LinkFace SDK (not served here): the liveness check screen. The SDK's licence is never
// valid here, so, as the SDK does when it cannot start, it finishes at once with result code 3.
package com.linkface.liveness.ui;

import android.app.Activity;
import android.os.Bundle;

public class LivenessActivity extends Activity {
	/** The result code of a screen whose SDK could not be initialised. */
	public static final int RESULT_SDK_INIT_FAIL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_SDK_INIT_FAIL);
		finish();
	}
}

// Stand-in for the WeBank face verification SDK (not served here): hears how sign-in went.
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceError;

public interface WbCloudFaceVeirfyLoginListner {
	void onLoginSuccess();

	void onLoginFailed(WbFaceError error);
}

// Stand-in for the WeBank face verification SDK (not served here): hears the outcome of a face check.
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceVerifyResult;

public interface WbCloudFaceVeirfyResultListener {
	void onFinish(WbFaceVerifyResult result);
}

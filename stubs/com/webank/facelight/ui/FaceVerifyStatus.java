// Stand-in for the WeBank face verification SDK (not served here): the kinds of liveness check.
package com.webank.facelight.ui;

public class FaceVerifyStatus {
	public enum Mode {
		REFLECTION
	}
}

// Stand-in for the WeBank face verification SDK (not served here): the outcome of a face check.
package com.webank.facelight.contants;

public class WbFaceVerifyResult {
	private final boolean success;
	private final String sign;
	private final String liveRate;
	private final String similarity;
	private final String userImageString;
	private final WbFaceError error;

	public WbFaceVerifyResult(boolean success, String sign, String liveRate, String similarity,
			String userImageString, WbFaceError error) {
		this.success = success;
		this.sign = sign;
		this.liveRate = liveRate;
		this.similarity = similarity;
		this.userImageString = userImageString;
		this.error = error;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getSign() {
		return sign;
	}

	public String getLiveRate() {
		return liveRate;
	}

	public String getSimilarity() {
		return similarity;
	}

	/** The face image taken during the check, as a Base64 string. */
	public String getUserImageString() {
		return userImageString;
	}

	/** Why the check failed; null on success. */
	public WbFaceError getError() {
		return error;
	}
}

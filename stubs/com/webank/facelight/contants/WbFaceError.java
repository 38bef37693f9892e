// Stand-in for the WeBank face verification SDK (not served here): an error the SDK reports.
package com.webank.facelight.contants;

public class WbFaceError {
	/** The domain of errors in the input data the caller handed in. */
	public static final String WBFaceErrorDomainParams = "WBFaceErrorDomainParams";
	/** The domain of errors of the device, such as a missing camera. */
	public static final String WBFaceErrorDomainDevice = "WBFaceErrorDomainDevice";

	private final String domain;
	private final String code;
	private final String desc;
	private final String reason;

	public WbFaceError(String domain, String code, String desc, String reason) {
		this.domain = domain;
		this.code = code;
		this.desc = desc;
		this.reason = reason;
	}

	public String getDomain() {
		return domain;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getReason() {
		return reason;
	}
}

// Stand-in for the WeBank face verification SDK (not served here). Sign-in only checks the input
// data; the face check reports the outcome a caller queued beforehand (as the device would give
// it), else that no camera is present. Listeners are called on the main thread.
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.normal.thread.ThreadOperate;

import java.io.Serializable;
import java.util.LinkedList;

public class WbCloudFaceVerifySdk {
	/** The code sign-in reports when the input data is missing or has an empty field. */
	public static final String PARAMS_ERROR_CODE = "-20000";
	/** The code a face check reports when no camera is present. */
	public static final String NO_CAMERA_ERROR_CODE = "-30000";

	private static WbCloudFaceVerifySdk instance;
	private static final LinkedList<WbFaceVerifyResult> queuedResults = new LinkedList<WbFaceVerifyResult>();

	public static class InputData implements Serializable {
		public final String name;
		public final String idType;
		public final String idNo;
		public final String orderNo;
		public final String clientIp;
		public final String gps;
		public final String appId;
		public final String version;
		public final String nonce;
		public final String userId;
		public final String sign;
		public final FaceVerifyStatus.Mode verifyMode;
		public final String keyLicence;

		public InputData(String name, String idType, String idNo, String orderNo, String clientIp,
				String gps, String appId, String version, String nonce, String userId, String sign,
				FaceVerifyStatus.Mode verifyMode, String keyLicence) {
			this.name = name;
			this.idType = idType;
			this.idNo = idNo;
			this.orderNo = orderNo;
			this.clientIp = clientIp;
			this.gps = gps;
			this.appId = appId;
			this.version = version;
			this.nonce = nonce;
			this.userId = userId;
			this.sign = sign;
			this.verifyMode = verifyMode;
			this.keyLicence = keyLicence;
		}

		/** The name of the first empty field, or null when every field is given. */
		String emptyField() {
			String[][] fields = {{"name", name}, {"idType", idType}, {"idNo", idNo},
					{"orderNo", orderNo}, {"clientIp", clientIp}, {"gps", gps}, {"appId", appId},
					{"version", version}, {"nonce", nonce}, {"userId", userId}, {"sign", sign},
					{"keyLicence", keyLicence}};
			for (String[] field : fields) {
				if (field[1] == null || field[1].length() == 0) {
					return field[0];
				}
			}
			return verifyMode == null ? "verifyMode" : null;
		}
	}

	public static synchronized WbCloudFaceVerifySdk getInstance() {
		if (instance == null) {
			instance = new WbCloudFaceVerifySdk();
		}
		return instance;
	}

	/** Queues the outcome the next face check reports. */
	public static void queueResult(WbFaceVerifyResult result) {
		synchronized (queuedResults) {
			queuedResults.add(result);
		}
	}

	/** Signs in with the "inputData" of data: fails when it is missing or a field is empty. */
	public void init(Context context, Bundle data, final WbCloudFaceVeirfyLoginListner listener) {
		InputData inputData = (InputData) data.getSerializable("inputData");
		final String empty = inputData == null ? "inputData" : inputData.emptyField();
		ThreadOperate.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (empty == null) {
					listener.onLoginSuccess();
				} else {
					listener.onLoginFailed(new WbFaceError(WbFaceError.WBFaceErrorDomainParams,
							PARAMS_ERROR_CODE, empty + "为空", "input data " + empty + " is empty"));
				}
			}
		});
	}

	public void startWbFaceVeirifySdk(Context context, final WbCloudFaceVeirfyResultListener listener) {
		WbFaceVerifyResult queued;
		synchronized (queuedResults) {
			queued = queuedResults.poll();
		}
		final WbFaceVerifyResult result = queued != null ? queued
				: new WbFaceVerifyResult(false, null, null, null, null,
						new WbFaceError(WbFaceError.WBFaceErrorDomainDevice, NO_CAMERA_ERROR_CODE,
								"没有可用的摄像头", "no camera is present"));
		ThreadOperate.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onFinish(result);
			}
		});
	}
}

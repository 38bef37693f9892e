// Stand-in for the WeBank OCR SDK (not served here). Sign-in only checks the input data; a scan
// reports the outcome a caller queued beforehand (as the device would give it), else that no
// camera is present. Listeners are called on the main thread.
package com.webank.mbank.ocr;

import android.content.Context;
import android.os.Bundle;

import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.normal.thread.ThreadOperate;

import java.io.Serializable;
import java.util.LinkedList;

public class WbCloudOcrSDK {
	/** The code sign-in reports when the input data is missing or has an empty field. */
	public static final String PARAMS_ERROR_CODE = "-20000";
	/** The code a scan reports when no camera is present. */
	public static final String NO_CAMERA_ERROR_CODE = "-30000";

	private static WbCloudOcrSDK instance;
	private static final LinkedList<Scan> queuedScans = new LinkedList<Scan>();
	private WBOCRTYPEMODE modeType;
	private EXIDCardResult resultReturn;
	private EXBankCardResult bankCardResult;

	public enum WBOCRTYPEMODE {
		WBOCRSDKTypeFrontSide, WBOCRSDKTypeBackSide, WBOCRSDKTypeBankSide
	}

	public interface OcrLoginListener {
		void onLoginSuccess();

		void onLoginFailed(String errorCode, String errorMsg);
	}

	public interface IDCardScanResultListener {
		void onFinish(String resultCode, String resultMsg);
	}

	public static class InputData implements Serializable {
		public final String orderNo;
		public final String appId;
		public final String version;
		public final String nonce;
		public final String userId;
		public final String sign;
		public final String clientIp;
		public final String gps;

		public InputData(String orderNo, String appId, String version, String nonce, String userId,
				String sign, String clientIp, String gps) {
			this.orderNo = orderNo;
			this.appId = appId;
			this.version = version;
			this.nonce = nonce;
			this.userId = userId;
			this.sign = sign;
			this.clientIp = clientIp;
			this.gps = gps;
		}

		/** The name of the first empty field, or null when every field is given. */
		String emptyField() {
			String[][] fields = {{"orderNo", orderNo}, {"appId", appId}, {"version", version},
					{"nonce", nonce}, {"userId", userId}, {"sign", sign}, {"clientIp", clientIp},
					{"gps", gps}};
			for (String[] field : fields) {
				if (field[1] == null || field[1].length() == 0) {
					return field[0];
				}
			}
			return null;
		}
	}

	/** One queued scan outcome. */
	private static class Scan {
		final String resultCode;
		final String resultMsg;
		final EXIDCardResult idCard;
		final EXBankCardResult bankCard;

		Scan(String resultCode, String resultMsg, EXIDCardResult idCard, EXBankCardResult bankCard) {
			this.resultCode = resultCode;
			this.resultMsg = resultMsg;
			this.idCard = idCard;
			this.bankCard = bankCard;
		}
	}

	public static synchronized WbCloudOcrSDK getInstance() {
		if (instance == null) {
			instance = new WbCloudOcrSDK();
		}
		return instance;
	}

	/**
	 * Queues the outcome the next scan reports: resultCode "0" with what was read from an ID card
	 * or a bank card, or a failure code with its message.
	 */
	public static void queueScan(String resultCode, String resultMsg, EXIDCardResult idCard,
			EXBankCardResult bankCard) {
		synchronized (queuedScans) {
			queuedScans.add(new Scan(resultCode, resultMsg, idCard, bankCard));
		}
	}

	/** Signs in with the "inputData" of data: fails when it is missing or a field is empty. */
	public void init(Context context, Bundle data, final OcrLoginListener listener) {
		InputData inputData = (InputData) data.getSerializable("inputData");
		final String empty = inputData == null ? "inputData" : inputData.emptyField();
		ThreadOperate.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (empty == null) {
					listener.onLoginSuccess();
				} else {
					listener.onLoginFailed(PARAMS_ERROR_CODE, empty + "为空");
				}
			}
		});
	}

	/** Scans the given side; what was read is then had from getResultReturn / getBankCardResult. */
	public void startActivityForOcr(Context context, final IDCardScanResultListener listener,
			WBOCRTYPEMODE mode) {
		Scan queued;
		synchronized (queuedScans) {
			queued = queuedScans.poll();
		}
		final Scan scan = queued != null ? queued
				: new Scan(NO_CAMERA_ERROR_CODE, "没有可用的摄像头", null, null);
		modeType = mode;
		resultReturn = scan.idCard;
		bankCardResult = scan.bankCard;
		ThreadOperate.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onFinish(scan.resultCode, scan.resultMsg);
			}
		});
	}

	/** The side the last scan was started for. */
	public WBOCRTYPEMODE getModeType() {
		return modeType;
	}

	public EXIDCardResult getResultReturn() {
		return resultReturn;
	}

	public EXBankCardResult getBankCardResult() {
		return bankCardResult;
	}
}

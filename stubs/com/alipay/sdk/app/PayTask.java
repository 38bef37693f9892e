// Stand-in for Alipay's SDK (not served here): the payment service. The billing service cannot be
// reached from here, so every order is answered unpaid (resultStatus 6001, the user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	/** Stays false in the app; only a test may set it, to be answered paid (9000). */
	public static boolean paid = false;
	/** The order string the last pay() received. */
	public static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		Log.i("PayTask", "pay: " + orderInfo);
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}

// Stand-in for Alipay's SDK (not served here): the payment service. The billing service cannot be
// reached from here, so every order is answered unpaid (resultStatus 6001, the user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	/** The order string the last pay() received. */
	public static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		Log.i("PayTask", "pay: " + orderInfo);
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}

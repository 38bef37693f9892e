/*
 * Tests MYAliPay:alipayUrl as called from Lua. LUA stores the page pushed with code 1, prints
 * every MLAliPay callback, and routes Test callbacks into alipayUrl, passing the page only for
 * code 1 and nil otherwise. The first test signs an order with a freshly generated RSA key,
 * expects Lua to hear a cancellation, and verifies the signature inside the order string that
 * PayTask.lastOrderInfo holds. The second test expects an empty order and a missing page each to
 * log an error and start no payment.
 */
package com.LansaLix.plugins.MLPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.util.Log;

import com.LansaLix.AppHost;
import com.LansaLix.base.BaseActivityCore;
import com.alipay.sdk.app.PayTask;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MYAliPayTest {
	static final String LUA = "local page\n"
			+ "MLNative.registerStatic('NavCtrl', function(code, seq, p) if code == 1 then page = p end end)\n"
			+ "MLNative.registerStatic('MLAliPay', function(...) print(...) end)\n"
			+ "MLNative.registerStatic('Test', function(code, json) MYAliPay:alipayUrl(json, code == 1 and page or nil) end)\n"
			+ "BaseActivityCore:getInstance():getNavCtrl():push(1, 1)\n";

	@Test
	public void luaPaysASignedOrderAndHearsItWasCancelled() throws Exception {
		// A new key pair each run means the signature can only verify if it was computed with the
		// private_key carried in the JSON.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String json = "{\"partner\":\"2088\",\"seller_id\":\"s@x.cn\",\"out_trade_no\":\"T1\",\"subject\":\"话费\","
				+ "\"body\":\"b\",\"total_fee\":\"0.01\",\"notify_url\":\"http://n\",\"private_key\":\""
				+ Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP) + "\"}";
		AppHost host = AppHost.start(LUA);
		// Cleared so the assertions read only the order made by this test.
		PayTask.lastOrderInfo = null;
		BaseActivityCore.getInstance().callbackStatic("Test", 1, new Object[] {json});
		host.runUntil(() -> !AppHost.luaPrints().isEmpty(), 5000);

		// The first print carries the callback's arguments: 0, status 6001 and its message.
		assertEquals("0  6001  用户中途取消  \n", AppHost.luaPrints().get(0));
		String order = PayTask.lastOrderInfo;
		// The signed text is everything before `&sign="`, a marker of 7 characters, which is why
		// the value starts at at + 7.
		int at = order.indexOf("&sign=\"");
		String info = order.substring(0, at);
		assertTrue(info.startsWith("partner=\"2088\"&seller_id=\"s@x.cn\"&out_trade_no=\"T1\"&subject=\"话费\""));
		assertTrue(order.endsWith("\"&sign_type=\"RSA\""));
		// The signature sits URL-encoded between quotes, so it is decoded before its Base64 is
		// read.
		String sign = URLDecoder.decode(order.substring(at + 7, order.indexOf('"', at + 7)), "UTF-8");
		Signature verify = Signature.getInstance("SHA1withRSA");
		verify.initVerify(keys.getPublic());
		verify.update(info.getBytes("UTF-8"));
		assertTrue(verify.verify(Base64.decode(sign, Base64.DEFAULT)));
	}

	@Test
	public void anEmptyOrderOrNoPageIsLoggedAndNotPaid() throws Exception {
		AppHost host = AppHost.start(LUA);
		PayTask.lastOrderInfo = null;
		// Code 1 with "" passes the page but no order; code 2 with "{}" passes an order but a nil
		// page.
		BaseActivityCore.getInstance().callbackStatic("Test", 1, new Object[] {""});
		BaseActivityCore.getInstance().callbackStatic("Test", 2, new Object[] {"{}"});
		host.run();
		// The pause and the second run let any delayed payment work show up before the test
		// asserts that nothing was printed or paid.
		Thread.sleep(300);
		host.run();

		List<String> errors = new ArrayList<String>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("MLink")) {
			if (i.type == Log.ERROR) {
				errors.add(i.msg);
			}
		}
		// The errors must appear in the order of the two calls above.
		assertEquals(Arrays.asList("MYAliPay error: payjson is null!", "MYAliPay error: Controller is null!"), errors);
		assertTrue(AppHost.luaPrints().isEmpty());
		assertNull(PayTask.lastOrderInfo);
	}
}

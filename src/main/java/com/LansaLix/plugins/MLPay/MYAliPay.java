/*
 * Builds a signed order string from a JSON payment description and runs the SDK's blocking
 * PayTask.pay on a worker thread. The raw result string is handed to AlipayWrappers' handler. Its
 * PayResultHandler callback forwards status, memo and result to the activity under "MLAliPay".
 */
package com.LansaLix.plugins.MLPay;

import android.os.Message;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLPay.Ali.PayResult;
import com.LansaLix.utils.MLLog;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MYAliPay {
    /**
     * Fixed pool of two threads, so at most two payments run at once and further ones queue.
     */
    static ExecutorService cachedThreadPool = Executors.newFixedThreadPool(2);

    /**
     * A null or empty payjson or a null activity is only logged; nothing is called back.
     */
    public static void alipayUrl(String payjson, final MLinkBaseActivity ctx) {
        if (payjson == null || "".equals(payjson)) {
            MLLog.e("MYAliPay error: payjson is null!");
        } else if (ctx == null) {
            MLLog.e("MYAliPay error: Controller is null!");
        } else {
            final String info;
            Gson g = new Gson();
            AliPayBean mbean = g.fromJson(payjson, AliPayBean.class);
            AlipayWrappers.PayResultHandler mPayResultHandler = new AlipayWrappers.PayResultHandler() {
                @Override
                public void onPayFinish(PayResult result) {
                    if (ctx != null) {
                        ctx.callbackStatic("MLAliPay", 0, new Object[]{result.getResultStatus(), result.getMemo(), result.getResult()});
                    }
                }
            };
            final AlipayWrappers apper=new AlipayWrappers(mPayResultHandler);
            //获取基本信息
            info = apper.getOrderInfo(mbean);
            //签名
            String sign = apper.sign(info, mbean.private_key);
            // If UTF-8 encoding fails, the unencoded signature is used unchanged.
            String sign2 = sign;
            try {
                sign2 = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //需要完全符合格式的支付信息
            final String payInfo = info + "&sign=\"" + sign2
                    + "\"&sign_type=\"RSA\"";
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(ctx);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo);
                    // The result travels as msg.obj through the wrapper's handler rather than
                    // calling the callback from this worker thread.
                    Message msg = apper.mHandler.obtainMessage();
                    msg.obj = result;
                    apper.mHandler.sendMessage(msg);
                }
            });
        }

    }
}

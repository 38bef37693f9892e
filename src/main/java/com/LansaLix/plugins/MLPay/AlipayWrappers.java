package com.LansaLix.plugins.MLPay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.LansaLix.plugins.MLPay.Ali.PayResult;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class AlipayWrappers {
    private final PayResultHandler payResultHandler;

    /** Turns the answer of PayTask.pay (msg.obj) into a PayResult on the main thread. */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            payResultHandler.onPayFinish(new PayResult((String) msg.obj));
        }
    };

    public AlipayWrappers(PayResultHandler payResultHandler) {
        this.payResultHandler = payResultHandler;
    }

    /** The order string of Alipay's mobile pay: key="value" pairs joined by &. */
    public String getOrderInfo(AliPayBean bean) {
        return "partner=\"" + bean.partner + "\""
                + "&seller_id=\"" + bean.seller_id + "\""
                + "&out_trade_no=\"" + bean.out_trade_no + "\""
                + "&subject=\"" + bean.subject + "\""
                + "&body=\"" + bean.body + "\""
                + "&total_fee=\"" + bean.total_fee + "\""
                + "&notify_url=\"" + bean.notify_url + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\""
                + "&return_url=\"m.alipay.com\"";
    }

    /** SHA1withRSA over the UTF-8 info with the base64 PKCS#8 key; base64 result, null when the key is bad. */
    public String sign(String info, String privateKey) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(info.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface PayResultHandler {
        void onPayFinish(PayResult result);
    }
}

package com.LansaLix.plugins.MLPay;

/**
 * The order Lua hands to MYAliPay.alipayUrl; the fields are named as its JSON keys.
 */
public class AliPayBean {
    public String partner;
    public String seller_id;
    public String out_trade_no;
    public String subject;
    public String body;
    public String total_fee;
    public String notify_url;
    public String private_key;
}

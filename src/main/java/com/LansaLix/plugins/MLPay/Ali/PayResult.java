package com.LansaLix.plugins.MLPay.Ali;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's answer "resultStatus={…};memo={…};result={…}".
 */
public class PayResult {
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);
    private String resultStatus;
    private String memo;
    private String result;

    public PayResult(String rawResult) {
        Matcher m = FIELD.matcher(rawResult);
        while (m.find()) {
            if ("resultStatus".equals(m.group(1))) {
                resultStatus = m.group(2);
            } else if ("memo".equals(m.group(1))) {
                memo = m.group(2);
            } else if ("result".equals(m.group(1))) {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}

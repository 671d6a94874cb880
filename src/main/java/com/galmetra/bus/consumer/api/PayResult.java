package com.galmetra.bus.consumer.api;

import android.text.TextUtils;

/**
 * 支付宝支付结果
 * <p>
 * Parses the string that PayTask.pay returns, e.g.
 * {@code resultStatus={6001};memo={用户中途取消};result={}}. A missing part reads as "".
 * getResultMessage, getStatusMessage and getValue (the names the pay screens use) all give the
 * text to show for a status: the memo that came with it, or else the usual text for that code.
 */
public class PayResult {

    private String resultStatus = "";
    private String memo = "";

    public PayResult(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        resultStatus = getContent(raw, "resultStatus");
        memo = getContent(raw, "memo");
    }

    /** The text between "key={" and the "}" that closes it ("}" followed by ";" or the end). */
    private static String getContent(String raw, String key) {
        String prefix = key + "={";
        int start = -1;
        // The key must begin the string or follow a ";", so "result" does not match "resultStatus".
        for (int i = raw.indexOf(prefix); i >= 0; i = raw.indexOf(prefix, i + 1)) {
            if (i == 0 || raw.charAt(i - 1) == ';') {
                start = i + prefix.length();
                break;
            }
        }
        if (start < 0) {
            return "";
        }
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        return end < start ? "" : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultMessage(String status) {
        if (TextUtils.equals(status, resultStatus) && !TextUtils.isEmpty(memo)) {
            return memo;
        }
        if ("9000".equals(status)) {
            return "支付成功";
        } else if ("8000".equals(status)) {
            return "支付结果确认中";
        } else if ("4000".equals(status)) {
            return "订单支付失败";
        } else if ("5000".equals(status)) {
            return "重复请求";
        } else if ("6001".equals(status)) {
            return "您已取消支付";
        } else if ("6002".equals(status)) {
            return "网络连接出错";
        } else if ("6004".equals(status)) {
            return "支付结果未知，请查询订单";
        }
        return "支付失败";
    }

    public String getStatusMessage(String status) {
        return getResultMessage(status);
    }

    public String getValue(String status) {
        return getResultMessage(status);
    }
}

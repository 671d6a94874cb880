// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry). Payment
// is billing, so pay() answers as Alipay does when the user leaves without paying:
//   resultStatus={6001};memo={用户中途取消};result={}
// Only a test's own call to setPaid(true) makes it answer paid (resultStatus 9000, with the order
// string and success="true" in result); then, as Alipay does, it posts the payment notice to the
// order string's notify_url, if it names one.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean paid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Stand-in only, for tests: whether pay() answers paid. */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Blocks in the SDK, so callers run it off the main thread; here it answers at once. */
    public String pay(String orderInfo, boolean showLoading) {
        if (orderInfo == null || orderInfo.length() == 0) {
            return "resultStatus={4001};memo={参数错误};result={}";
        }
        if (paid) {
            notifyMerchant(orderInfo);
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    /**
     * What Alipay's server does after a payment: when the order string names a notify_url, it posts
     * the paid trade there (out_trade_no, total_fee, trade_status=TRADE_SUCCESS). A merchant server
     * that can't be reached loses the notice, as with a real outage.
     */
    private static void notifyMerchant(String orderInfo) {
        String url = field(orderInfo, "notify_url");
        if (url.length() == 0) {
            return;
        }
        try {
            String body = "out_trade_no=" + java.net.URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
                    + "&total_fee=" + java.net.URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8")
                    + "&trade_no=" + System.currentTimeMillis() + "&trade_status=TRADE_SUCCESS";
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes("UTF-8"));
            c.getResponseCode();
            c.disconnect();
        } catch (java.io.IOException e) {
            // lost notice
        }
    }

    /** The value of key="value" in the order string, or "". */
    private static String field(String orderInfo, String key) {
        for (String part : orderInfo.split("&")) {
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1).replace("\"", "");
            }
        }
        return "";
    }
}

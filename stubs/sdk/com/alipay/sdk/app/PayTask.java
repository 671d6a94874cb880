// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry). Payment
// is billing, so pay() answers as Alipay does when the user leaves without paying:
//   resultStatus={6001};memo={用户中途取消};result={}
// Only a test's own call to setPaid(true) makes it answer paid (resultStatus 9000, with the order
// string and success="true" in result).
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
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}

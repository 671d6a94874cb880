// Stand-in for the UnionPay SDK's com.unionpay.UPPayAssistEx (not served by any registry): starts
// the pay screen (the given PayActivity class) for the order's trade number, for a result to the
// calling Activity's onActivityResult with extra "pay_result". Payment is billing: the answer is
// "cancel" (or "fail" for a missing trade number) unless a test's own call to setPaid(true) makes
// it "success"; then its pay screen also posts the payment notice (see notifyMerchant).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    /** The request code the pay screen answers under. */
    public static final int REQUEST_CODE = 10;
    public static final String EXTRA_TN = "tn";
    public static final String EXTRA_MODE = "mode";

    private static volatile boolean paid;

    private UPPayAssistEx() {
    }

    /** Stand-in only, for tests: whether the pay screen answers "success". */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /** Stand-in only: what the pay screen answers for this trade number. */
    public static String answerFor(String tn) {
        if (tn == null || tn.length() == 0) {
            return "fail";
        }
        return paid ? "success" : "cancel";
    }

    /**
     * What UnionPay's server does after a payment: when the trade number carries the merchant's
     * notice address (the stand-in server's form "tn;url"), it posts orderId=tn and respCode=00
     * there. A merchant server that can't be reached loses the notice.
     */
    public static void notifyMerchant(final String tn) {
        final int cut = tn == null ? -1 : tn.indexOf(';');
        if (cut < 0) {
            return;
        }
        Thread post = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = "orderId=" + java.net.URLEncoder.encode(tn.substring(0, cut), "UTF-8") + "&respCode=00&respMsg=success";
                    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(tn.substring(cut + 1)).openConnection();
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
        });
        post.start();
        try {
            post.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** 0 when the pay screen was started, -1 without an activity or screen class. */
    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
                                    String sysProvider, String orderInfo, String mode) {
        if (activity == null || payActivity == null) {
            return -1;
        }
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra(EXTRA_TN, orderInfo);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}

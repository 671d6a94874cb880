// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not served by any
// registry). Payment is billing: as WeChat does, a valid pay request is answered through the app's
// <package>.wxapi.WXPayEntryActivity with int extra "_wxapi_baseresp_errcode": -2 (the user left
// without paying) unless a test's own call to setPaid(true) makes it 0 (paid); then, before that
// answer, the payment notice goes to the merchant's back address that the stand-in server's
// prepayId carries ("prepayId;url": out_trade_no=prepayId, result_code=SUCCESS), as with the
// UnionPay stand-in. An invalid request is not taken (sendReq false). Each handle keeps the last
// request sent.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static volatile boolean paid;

    private WXAPIFactory() {
    }

    /** Stand-in only, for tests: whether valid pay requests are paid. */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /** The context may not be ready yet (callers make this in a field initializer). */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    /** The handle; lastRequest is what the app last sent. */
    public static final class Api implements IWXAPI {
        private final Context context;
        private volatile String appId;
        private volatile BaseReq lastRequest;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            if (id == null || id.length() == 0) {
                return false;
            }
            appId = id;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastRequest = req;
            if (req == null || !req.checkArgs() || appId == null) {
                return false;
            }
            if (!(req instanceof PayReq) || context == null) {
                return false;
            }
            boolean answerPaid = paid;
            if (answerPaid) {
                notifyMerchant(((PayReq) req).prepayId);
            }
            String pkg = context.getPackageName();
            Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                    .putExtra("_wxapi_command_type", 5)
                    .putExtra("_wxapi_baseresp_errcode", answerPaid ? 0 : -2)
                    .putExtra("_wxapi_payresp_prepayid", ((PayReq) req).prepayId);
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(answer);
            return true;
        }

        /** WeChat's notice of a paid prepay to the merchant's back address, when the prepay id names one. */
        private static void notifyMerchant(final String prepayId) {
            final int cut = prepayId == null ? -1 : prepayId.indexOf(';');
            if (cut < 0) {
                return;
            }
            Thread post = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String body = "out_trade_no=" + java.net.URLEncoder.encode(prepayId.substring(0, cut), "UTF-8")
                                + "&result_code=SUCCESS&return_code=SUCCESS";
                        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                                new java.net.URL(prepayId.substring(cut + 1)).openConnection();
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

        public String getAppId() {
            return appId;
        }

        public BaseReq getLastRequest() {
            return lastRequest;
        }
    }
}

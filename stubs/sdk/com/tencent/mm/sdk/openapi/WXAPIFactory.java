// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not served by any
// registry). Payment is billing: the IWXAPI it makes reports a pay request as not paid (sendReq
// answers false, as when WeChat is not there to take it) unless a test's own call to
// setPaid(true) makes it take and pay valid requests. Each handle keeps the last request sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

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
        return new Api(appId);
    }

    /** The handle; lastRequest is what the app last sent. */
    public static final class Api implements IWXAPI {
        private volatile String appId;
        private volatile BaseReq lastRequest;

        Api(String appId) {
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
            return req instanceof PayReq && paid;
        }

        public String getAppId() {
            return appId;
        }

        public BaseReq getLastRequest() {
            return lastRequest;
        }
    }
}

// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (not served by any registry):
// the app's handle on WeChat, made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** True when WeChat took the request; it answers a payment through WXPayEntryActivity. */
    boolean sendReq(BaseReq req);
}

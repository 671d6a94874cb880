// Stand-in for the Umeng social SDK's UMQQSsoHandler under its obfuscated name
// com.umeng.socialize.sso.c, as some screens call it (not served by any registry): QQ sign-in and
// sharing; d(String) is setTargetUrl.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class c extends UMSsoHandler {

    static final int QQ_REQUEST_CODE = 5658;

    private volatile String targetUrl;

    public c(Activity activity, String appId, String appKey) {
        super(activity, appId, appKey);
    }

    public void d(String url) {
        targetUrl = url;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    @Override
    public int getRequestCode() {
        return QQ_REQUEST_CODE;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.QQ;
    }
}

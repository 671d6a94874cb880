// Stand-in for the Umeng social SDK's com.umeng.socialize.sso.UMQQSsoHandler (not served by any
// registry): QQ sign-in and sharing, under its plain names.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends c {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(activity, appId, appKey);
    }

    public void setTargetUrl(String url) {
        d(url);
    }
}

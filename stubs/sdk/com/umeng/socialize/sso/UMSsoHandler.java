// Stand-in for the Umeng social SDK's com.umeng.socialize.sso.UMSsoHandler (not served by any
// registry): a platform's sign-in handler, under its plain names.
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;

public abstract class UMSsoHandler extends d {

    protected UMSsoHandler(Context context, String appId, String appKey) {
        super(context, appId, appKey);
    }

    public void addToSocialSDK() {
        i();
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }
}

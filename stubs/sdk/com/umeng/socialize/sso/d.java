// Stand-in for the Umeng social SDK's UMSsoHandler under its obfuscated name
// com.umeng.socialize.sso.d, as some screens call it (not served by any registry): a platform's
// sign-in handler. i() is addToSocialSDK, a(int,int,Intent) authorizeCallBack.
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class d {

    protected final Context context;
    protected final String appId;
    protected final String appKey;
    private volatile int lastResultCode = Activity.RESULT_CANCELED;
    private volatile boolean authorized;

    protected d(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
    }

    /** The request code the platform's sign-in screen answers under. */
    public abstract int getRequestCode();

    /** The platform this handler serves. */
    public abstract SHARE_MEDIA getPlatform();

    /** Adds this handler to the SDK's configuration. */
    public void i() {
        SocializeConfig.getSocializeConfig().addSsoHandler((UMSsoHandler) this);
    }

    /** The platform's sign-in answer; RESULT_OK means signed in. */
    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode != getRequestCode()) {
            return;
        }
        lastResultCode = resultCode;
        authorized = resultCode == Activity.RESULT_OK;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public int getLastResultCode() {
        return lastResultCode;
    }
}

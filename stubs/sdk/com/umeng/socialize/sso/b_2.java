// Stand-in for the Umeng social SDK's QZoneSsoHandler under its obfuscated name
// com.umeng.socialize.sso.b_2, as some screens call it (not served by any registry): QQ Zone
// sign-in and sharing.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class b_2 extends UMSsoHandler {

    static final int QZONE_REQUEST_CODE = 5657;

    public b_2(Activity activity, String appId, String appKey) {
        super(activity, appId, appKey);
    }

    @Override
    public int getRequestCode() {
        return QZONE_REQUEST_CODE;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.QZONE;
    }
}

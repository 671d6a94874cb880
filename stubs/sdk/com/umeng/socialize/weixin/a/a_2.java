// Stand-in for the Umeng social SDK's UMWXHandler under its obfuscated name
// com.umeng.socialize.weixin.a.a_2, as some screens call it (not served by any registry): WeChat
// sharing to a friend, or to the circle after d(true) (setToCircle).
package com.umeng.socialize.weixin.a;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class a_2 extends UMSsoHandler {

    static final int WX_REQUEST_CODE = 10086;
    static final int WX_CIRCLE_REQUEST_CODE = 10087;

    private volatile boolean toCircle;

    public a_2(Context context, String appId, String appSecret) {
        super(context, appId, appSecret);
    }

    public void d(boolean circle) {
        toCircle = circle;
    }

    public boolean isToCircle() {
        return toCircle;
    }

    @Override
    public int getRequestCode() {
        return toCircle ? WX_CIRCLE_REQUEST_CODE : WX_REQUEST_CODE;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}

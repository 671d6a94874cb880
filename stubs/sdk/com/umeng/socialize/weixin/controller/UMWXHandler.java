// Stand-in for the Umeng social SDK's com.umeng.socialize.weixin.controller.UMWXHandler (not
// served by any registry): WeChat sharing, under its plain names.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.weixin.a.a_2;

public class UMWXHandler extends a_2 {

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(context, appId, appSecret);
    }

    public void setToCircle(boolean circle) {
        d(circle);
    }
}

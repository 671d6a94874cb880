// Stand-in for the Umeng social SDK's com.umeng.socialize.sso.QZoneSsoHandler (not served by any
// registry): QQ Zone sign-in and sharing, under its plain name.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends b_2 {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(activity, appId, appKey);
    }
}

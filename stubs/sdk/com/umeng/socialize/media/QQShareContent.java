// Stand-in for the Umeng social SDK's com.umeng.socialize.media.QQShareContent (not served by any
// registry): what a share to QQ carries.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.QQ;
    }
}

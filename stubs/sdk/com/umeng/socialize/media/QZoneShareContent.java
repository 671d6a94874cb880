// Stand-in for the Umeng social SDK's com.umeng.socialize.media.QZoneShareContent (not served by
// any registry): what a share to QQ Zone carries.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends BaseShareContent {

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.QZONE;
    }
}

// Stand-in for the Umeng social SDK's SHARE_MEDIA under its obfuscated name
// com.umeng.socialize.bean.h, as some screens call it (not served by any registry).
package com.umeng.socialize.bean;

public enum h {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    DOUBAN;

    /** The same platform under its plain name. */
    public SHARE_MEDIA toShareMedia() {
        return SHARE_MEDIA.valueOf(name());
    }
}

// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SHARE_MEDIA (not served by any
// registry): the platforms a share can go to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    QQ("QQ"),
    QZONE("QQ空间"),
    DOUBAN("豆瓣");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    /** The name the share board shows. */
    public String getLabel() {
        return label;
    }
}

// Stand-in for the Umeng social SDK's com.umeng.socialize.media.BaseShareContent (not served by
// any registry): what one platform shares (text, title, link, image), under the plain names and
// the obfuscated ones some screens call: d(String) = setShareContent, a(String) = setTitle,
// b(String) = setTargetUrl, a(UMediaObject) = setShareMedia / setShareImage.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent implements UMediaObject {

    private String shareContent;
    private String title;
    private String targetUrl;
    private UMediaObject shareMedia;

    protected BaseShareContent() {
    }

    /** The platform this content is for. */
    public abstract SHARE_MEDIA getTargetPlatform();

    public void setShareContent(String text) {
        shareContent = text;
    }

    public void d(String text) {
        setShareContent(text);
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void a(String title) {
        setTitle(title);
    }

    public String getTitle() {
        return title;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public void b(String url) {
        setTargetUrl(url);
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setShareMedia(UMediaObject media) {
        shareMedia = media;
    }

    public void setShareImage(UMImage image) {
        shareMedia = image;
    }

    public void a(UMediaObject media) {
        setShareMedia(media);
    }

    public UMediaObject getShareMedia() {
        return shareMedia;
    }
}

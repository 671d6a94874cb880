// Stand-in for the Umeng social SDK's com.umeng.socialize.controller.UMSocialService (not served
// by any registry), under its plain names and the obfuscated ones some screens call: c() =
// getConfig, a(Activity,boolean) = openShare, a(String) = setShareContent, a(UMediaObject) =
// setShareMedia. openShare shows a share board of the configured platforms; picking one records
// what was shared (readable through getShares) and reports success with a toast. There is no
// network.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UMSocialService {

    private final String descriptor;
    private final Map<SHARE_MEDIA, BaseShareContent> platformContent =
            new ConcurrentHashMap<SHARE_MEDIA, BaseShareContent>();
    private final List<Share> shares = new CopyOnWriteArrayList<Share>();
    private volatile String shareContent;
    private volatile UMediaObject shareMedia;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public SocializeConfig c() {
        return getConfig();
    }

    public void setShareContent(String text) {
        shareContent = text;
    }

    public void a(String text) {
        setShareContent(text);
    }

    /** A platform's own content replaces that platform's earlier one; anything else is the common media. */
    public void setShareMedia(UMediaObject media) {
        if (media instanceof BaseShareContent) {
            BaseShareContent content = (BaseShareContent) media;
            platformContent.put(content.getTargetPlatform(), content);
        } else {
            shareMedia = media;
        }
    }

    public void a(UMediaObject media) {
        setShareMedia(media);
    }

    /** Shows the share board; forceLogin is not needed without accounts. */
    public void openShare(final Activity activity, boolean forceLogin) {
        final List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
        if (activity == null || activity.isFinishing() || platforms.isEmpty()) {
            return;
        }
        String[] labels = new String[platforms.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = platforms.get(i).getLabel();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        share(platforms.get(which));
                        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void a(Activity activity, boolean forceLogin) {
        openShare(activity, forceLogin);
    }

    /** Shares the current content to one platform: records it. */
    Share share(SHARE_MEDIA platform) {
        BaseShareContent content = platformContent.get(platform);
        Share share;
        if (content != null) {
            String text = content.getShareContent() != null ? content.getShareContent() : shareContent;
            UMediaObject media = content.getShareMedia() != null ? content.getShareMedia() : shareMedia;
            share = new Share(platform, text, content.getTitle(), content.getTargetUrl(), media);
        } else {
            share = new Share(platform, shareContent, null, null, shareMedia);
        }
        shares.add(share);
        return share;
    }

    /** Stand-in only: everything shared through this service, oldest first. */
    public List<Share> getShares() {
        return Collections.unmodifiableList(new ArrayList<Share>(shares));
    }

    /** One share that went out. */
    public static final class Share {
        public final SHARE_MEDIA platform;
        public final String text;
        public final String title;
        public final String targetUrl;
        public final UMediaObject media;

        Share(SHARE_MEDIA platform, String text, String title, String targetUrl, UMediaObject media) {
            this.platform = platform;
            this.text = text;
            this.title = title;
            this.targetUrl = targetUrl;
            this.media = media;
        }
    }
}

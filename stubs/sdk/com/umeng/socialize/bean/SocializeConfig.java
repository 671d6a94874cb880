// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SocializeConfig (not served by any
// registry): the one configuration of the share SDK, holding the share board's platforms and the
// SSO handlers the app added (by request code).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocializeConfig extends m {

    private static final SocializeConfig INSTANCE = new SocializeConfig();

    private final Map<Integer, UMSsoHandler> handlers = new ConcurrentHashMap<Integer, UMSsoHandler>();
    private volatile List<SHARE_MEDIA> platforms = Collections.emptyList();

    private SocializeConfig() {
    }

    public static SocializeConfig getSocializeConfig() {
        return INSTANCE;
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return handlers.get(requestCode);
    }

    /** The platforms the share board offers, in order; null entries are skipped. */
    public void a(SHARE_MEDIA... media) {
        List<SHARE_MEDIA> list = new ArrayList<SHARE_MEDIA>();
        if (media != null) {
            for (SHARE_MEDIA platform : media) {
                if (platform != null && !list.contains(platform)) {
                    list.add(platform);
                }
            }
        }
        platforms = Collections.unmodifiableList(list);
    }

    /** The share board's platforms. */
    public List<SHARE_MEDIA> getPlatforms() {
        return platforms;
    }

    /** Called by UMSsoHandler.addToSocialSDK. */
    public void addSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getRequestCode(), handler);
    }
}

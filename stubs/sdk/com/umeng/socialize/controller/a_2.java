// Stand-in for the Umeng social SDK's UMServiceFactory under its obfuscated name
// com.umeng.socialize.controller.a_2, as some screens call it (not served by any registry):
// a(descriptor) is getUMSocialService, one service per descriptor (e.g. "com.umeng.share").
package com.umeng.socialize.controller;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class a_2 {

    private static final Map<String, UMSocialService> SERVICES =
            new ConcurrentHashMap<String, UMSocialService>();

    a_2() {
    }

    public static UMSocialService a(String descriptor) {
        String key = descriptor == null ? "" : descriptor;
        UMSocialService service = SERVICES.get(key);
        if (service == null) {
            synchronized (SERVICES) {
                service = SERVICES.get(key);
                if (service == null) {
                    service = new UMSocialService(key);
                    SERVICES.put(key, service);
                }
            }
        }
        return service;
    }
}

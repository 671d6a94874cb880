// Stand-in for the Umeng social SDK's com.umeng.socialize.controller.UMServiceFactory (not served
// by any registry): one UMSocialService per descriptor, under its plain name.
package com.umeng.socialize.controller;

public class UMServiceFactory extends a_2 {

    private UMServiceFactory() {
    }

    public static UMSocialService getUMSocialService(String descriptor) {
        return a(descriptor);
    }
}

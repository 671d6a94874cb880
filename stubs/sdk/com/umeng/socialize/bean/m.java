// Stand-in for the Umeng social SDK's SocializeConfig under its obfuscated name
// com.umeng.socialize.bean.m, as some screens call it (not served by any registry): b() is
// getSocializeConfig, a(int) getSsoHandler, a(h...) the platforms of the share board.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.d;

import java.util.ArrayList;
import java.util.List;

public class m {

    m() {
    }

    public static SocializeConfig b() {
        return SocializeConfig.getSocializeConfig();
    }

    /** The SSO handler added under this request code, or null. */
    public d a(int requestCode) {
        return SocializeConfig.getSocializeConfig().getSsoHandler(requestCode);
    }

    /** The platforms the share board offers, in order; null entries are skipped. */
    public void a(h... platforms) {
        List<SHARE_MEDIA> plain = new ArrayList<SHARE_MEDIA>();
        if (platforms != null) {
            for (h platform : platforms) {
                if (platform != null) {
                    plain.add(platform.toShareMedia());
                }
            }
        }
        ((SocializeConfig) this).a(plain.toArray(new SHARE_MEDIA[plain.size()]));
    }
}

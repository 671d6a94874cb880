// Stand-in for the Umeng social SDK's com.umeng.socialize.media.UMediaObject (not served by any
// registry): anything a share can carry (an image, or a platform's whole share content).
package com.umeng.socialize.media;

public interface UMediaObject {
}

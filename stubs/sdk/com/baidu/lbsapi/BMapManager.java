// Stand-in for the Baidu panorama SDK's com.baidu.lbsapi.BMapManager (not served by any
// registry): the panorama engine's start. There is no key check here, so init reports the key
// as accepted (state 0) to the listener on the main looper.
package com.baidu.lbsapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {

    private final Context context;
    private boolean initialized;

    public BMapManager(Context context) {
        this.context = context;
    }

    public boolean init(final MKGeneralListener listener) {
        if (context == null) {
            return false;
        }
        initialized = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetPermissionState(0);
                }
            });
        }
        return true;
    }

    /** Stand-in only: whether init succeeded. */
    public boolean isInitialized() {
        return initialized;
    }
}

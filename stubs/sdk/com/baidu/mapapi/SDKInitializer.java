// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (not served by any registry):
// the process-wide start of the map SDK. It only keeps the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile Context appContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** Stand-in only: whether initialize has run in this process. */
    public static boolean isInitialized() {
        return appContext != null;
    }
}

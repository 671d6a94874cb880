package com.galmetra.bus.consumer.androidquery.util;

import android.content.Context;

import java.io.File;

/**
 * The app's name for android-query's com.androidquery.util.AQUtility.
 */
public class AQUtility {

    /**
     * The directory where android-query keeps downloaded files; created if missing.
     */
    public static File getCacheDir(Context context) {
        return com.androidquery.util.AQUtility.getCacheDir(context);
    }
}

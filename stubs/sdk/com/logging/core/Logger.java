/*
 * Stand-in for the logging library used by com.galmetra.bus.consumer.api.NetRequest (not served).
 * It fronts android.util.Log: each call writes one line to the Android log under the given tag.
 */
package com.logging.core;

import android.util.Log;

public class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

/*
 * Stand-in for the logging library behind com.galmetra.bus.consumer.util.Logger (not served).
 * It fronts android.util.Log: each call writes one line to the Android log under the given tag.
 */
package com.debug.log;

import android.util.Log;

public class Logger {

    private Logger() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** The arguments are joined by spaces. */
    public static void debug(String tag, Object[] args) {
        Log.d(tag, join(args));
    }

    /** The arguments are joined by spaces. */
    public static void warn(String tag, Object[] args) {
        Log.w(tag, join(args));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    private static String join(Object[] args) {
        if (args == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(args[i]);
        }
        return builder.toString();
    }
}

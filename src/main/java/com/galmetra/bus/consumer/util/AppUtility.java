package com.galmetra.bus.consumer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.webkit.GeolocationPermissions;

import com.galmetra.bus.consumer.api.BusApi;

import java.util.HashMap;
import java.util.Map;

/**
 * App-level helpers: the installed version, server URLs for relative paths, toasts and the
 * double-tap guard.
 */
public class AppUtility {

    /** Two calls from one place closer than this count as one repeated tap. */
    private static final long FAST_CLICK_MS = 500;

    /** Last accepted time per call site (class and method of the caller). */
    private static final Map<String, Long> lastClicks = new HashMap<String, Long>();

    private AppUtility() {
    }

    /**
     * The installed version as "versionCode+versionName", e.g. "70+3.7.1"; "" if it cannot be
     * read.
     */
    public static String getVersionInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return info.versionCode + "+" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The server URL of a relative path from the server (images, packages): BASE_URL, "/" and
     * the path, e.g. "../upload/a.jpg" gives BASE_URL + "/../upload/a.jpg". Full http(s) URLs are
     * returned as they are; null, blank or "null" gives "".
     */
    public static String buildApiUrl(String path) {
        if (!AppHelper.isValidString(path)) {
            return "";
        }
        String trimmed = path.trim();
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return trimmed;
        }
        return buildSimpleUrl(trimmed);
    }

    /**
     * The server URL of an uploaded file's path; same rules as buildApiUrl.
     */
    public static String buildFileUrl(String path) {
        return buildApiUrl(path);
    }

    /**
     * BASE_URL joined with path by exactly one "/".
     */
    public static String buildSimpleUrl(String path) {
        String base = BusApi.BASE_URL;
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return path.startsWith("/") ? base + path : base + "/" + path;
    }

    public static boolean isValidString(String str) {
        return AppHelper.isValidString(str);
    }

    public static void showToast(Context context, String text) {
        ToastUtils.showShort(context, text);
    }

    /**
     * True when the same call site accepted a tap less than 500 ms ago; that tap is then to be
     * ignored. Each call site keeps its own time: the base activity calls this for every touch
     * down and list handlers call it again for the click that follows, and a single shared time
     * would make the second call drop every click.
     */
    public static synchronized boolean isFastClick() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // the caller is the frame right after isFastClick; the VM may add frames before it
        int i = 0;
        while (i < stack.length && !AppUtility.class.getName().equals(stack[i].getClassName())) {
            i++;
        }
        String site = i + 1 < stack.length
                ? stack[i + 1].getClassName() + "#" + stack[i + 1].getMethodName() : "";
        long now = SystemClock.uptimeMillis();
        Long last = lastClicks.get(site);
        if (last != null && now - last >= 0 && now - last < FAST_CLICK_MS) {
            return true;
        }
        lastClicks.put(site, now);
        return false;
    }

    /**
     * Asks the user before a web page gets the device location. The answer is for this request
     * only (false: not remembered), so the page asks again next time.
     */
    public static void askGeolocation(Context context, final String origin,
            final GeolocationPermissions.Callback callback) {
        new AlertDialog.Builder(context)
                .setMessage(origin + " 请求获取您的位置")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }
}

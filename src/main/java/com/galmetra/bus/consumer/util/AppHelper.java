package com.galmetra.bus.consumer.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galmetra.bus.consumer.BusApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small static helpers used across the screens: string checks, MD5, the current time as text,
 * the download directory and keeping a view above the soft keyboard.
 */
public class AppHelper {

    private AppHelper() {
    }

    /**
     * False for null, blank text and the literal "null" (what the server's JSON null reads as).
     */
    public static boolean isValidString(String str) {
        return str != null && str.trim().length() > 0 && !"null".equals(str.trim());
    }

    /**
     * True when str holds text: not null, not blank and not the literal "null".
     */
    public static boolean isNotEmpty(String str) {
        return isValidString(str);
    }

    /**
     * MD5 of the UTF-8 bytes of text as 32 lowercase hex digits, as Md5Encoder gives.
     */
    public static String md5(String text) {
        return Md5Encoder.md5Encrypt(text, "UTF-8");
    }

    /**
     * Now as "MM-dd HH:mm", e.g. "01-15 10:10" (the refresh time of the lists).
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * Now as "HH:mm", e.g. "10:10".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * The app's download directory (created if missing): its own Downloads folder on external
     * storage, or "downloads" in its internal files when there is none.
     */
    public static String getDownloadsPath() {
        Context context = BusApplication.getInstance();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "downloads");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Scrolls root up while the soft keyboard hides the bottom of target, and back once the
     * keyboard is gone.
     */
    public static void keepViewAboveKeyboard(final View root, final View target) {
        if (root == null || target == null) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect visible = new Rect();
                        root.getWindowVisibleDisplayFrame(visible);
                        int hidden = root.getRootView().getHeight() - visible.bottom;
                        // More than a quarter of the screen covered means the keyboard is up.
                        if (hidden > root.getRootView().getHeight() / 4) {
                            int[] location = new int[2];
                            target.getLocationInWindow(location);
                            int scroll = location[1] + root.getScrollY() + target.getHeight()
                                    - visible.bottom;
                            root.scrollTo(0, Math.max(scroll, 0));
                        } else {
                            root.scrollTo(0, 0);
                        }
                    }
                });
    }
}

/*
 * Shows Android toasts gated by the static enabled flag, and turns exception text into short
 * Chinese messages for the user. showErrorMessage picks a message and hands it to showShort.
 * showSingle keeps one static Toast in the fields toast, lastMessage, lastShowTime and
 * currentTime, so repeated calls update a single toast instead of creating new ones.
 */
package com.galmetra.bus.consumer.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Checked by every show method, so setting it to false silences them all, including
     * showErrorMessage through showShort. showSingle does not read it.
     */
    public static boolean enabled = true;

    private ToastUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showShort(Context context, CharSequence text) {
        if (enabled) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShort(Context context, int resId) {
        if (enabled) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    // Other names for showShort(Context, CharSequence).
    public static void show(Context context, CharSequence text) { showShort(context, text); }
    public static void showToast(Context context, CharSequence text) { showShort(context, text); }

    public static void showLong(Context context, CharSequence text) {
        if (enabled) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showLong(Context context, int resId) {
        if (enabled) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }

    public static void show3(Context context, CharSequence text, int duration) {
        if (enabled) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public static void show2(Context context, int resId, int duration) {
        if (enabled) {
            Toast.makeText(context, resId, duration).show();
        }
    }

    // 展示异常信息在Toast
    public static void showErrorMessage(Context ctx, String msg) {
        // msg is treated as an exception's text such as "java.net.UnknownHostException: reason",
        // and the part before the first colon is taken as the class name. A null msg throws
        // NullPointerException.
        String tempStr = msg;
        if (msg.indexOf(":") != -1) {
            tempStr = msg.substring(0, msg.indexOf(":"));
        }

        // This full name is compared before the package prefix is stripped, so it must match
        // including its package.
        if ("com.galmetra.bus.consumer.b.l".equals(tempStr)) {
            msg = "服务器未响应";
        } else {
            // Keeps only the text after the last dot. For example,
            // "java.net.SocketTimeoutException" becomes "SocketTimeoutException", which maps to
            // "服务器未响应!". Names not listed leave msg unchanged, so the original text is shown.
            tempStr = tempStr.substring(tempStr.lastIndexOf(".") + 1, tempStr.length());
            if (tempStr.equals("ConnectTimeoutException"))// 连接超时
            {
                msg = "连接超时!";
            } else if (tempStr.equals("IllegalArgumentException")) {
                msg = "服务器地址错误!";
            } else if (tempStr.equals("SocketTimeoutException")) {
                msg = "服务器未响应!";
            } else if (tempStr.equals("HttpHostConnectException")) {
                msg = "请检查网络连接!";
            } else if (tempStr.equals("UnknownHostException")) {
                msg = "请检查网络连接";
            } else if (tempStr.equals("YtException")) {
                msg = "系统繁忙，请稍后再试";
            }
        }
        showShort(ctx, msg);
    }

    /**
     * Created on the first showSingle call with that call's Context and reused afterwards, so
     * later calls with a different Context still show through the first one.
     */
    protected static Toast toast = null;
    /**
     * Not set on the first call, so a second call with the same text still takes the setText
     * branch.
     */
    private static String lastMessage;
    private static long lastShowTime = 0;
    private static long currentTime = 0;

    /**
     * Identical text re-shows the existing toast, while new text replaces the toast's content with
     * setText before showing it.
     */
    public static void showSingle(Context context, String text) {
        // 如果toast未初始化，创建
        if (toast == null) {
            // 创建并初始化Toast
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            // 显示在屏幕上
            toast.show();
            // 记录上次显示时间
            lastShowTime = System.currentTimeMillis();

        } else {
            // 获取当前时间
            currentTime = System.currentTimeMillis();

            // 如果toast不为空，且显示文本和当前文本一样
            if (text.equals(lastMessage)) {
                // 如果距上次显示已过去一段时间
                if (currentTime - lastShowTime > 0) {

                    toast.show();
                }
            } else {
                // 保存显示的最新的文本
                lastMessage = text;
                // 设置显示文本
                toast.setText(text);
                // 立刻显示
                toast.show();
            }
        }
        // 保存显示的时间
        lastShowTime = currentTime;

    }
}

/*
 * Holds an Activity and reports the pixel height of its window's default display, for sizing
 * picker wheel text.
 */
package com.galmetra.bus.consumer.timePickerDialog;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 读取屏幕尺寸，供滚轮选择器按屏幕高度确定字号。
 */
public class TimePickerBuilder {

    private final Activity activity;

    public TimePickerBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Height of the activity's display in pixels.
     */
    public int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}

package com.galmetra.bus.consumer.timePickerDialog;

import android.view.View;

import com.galmetra.bus.consumer.R;

/**
 * 时:分 滚轮（布局 view_time_select_dialog 中的 hour、min 两个 WheelView）。
 * getTime() returns "H:mm", e.g. "7:05".
 */
public class TimePickerDialog {

    /** 屏幕高度(px)，用于确定字号；0 时用默认字号 */
    public int screenHeight;

    private final WheelView hourWheel;
    private final WheelView minuteWheel;

    /**
     * @param view   the inflated picker layout
     * @param cyclic whether the wheels wrap from 23 to 0 and from 59 to 0
     */
    public TimePickerDialog(View view, boolean cyclic) {
        hourWheel = (WheelView) view.findViewById(R.id.hour);
        minuteWheel = (WheelView) view.findViewById(R.id.min);
        hourWheel.setRange(0, 23);
        hourWheel.setLabel("时");
        hourWheel.setCyclic(cyclic);
        minuteWheel.setRange(0, 59);
        minuteWheel.setLabel("分");
        minuteWheel.setCyclic(cyclic);
    }

    public void setTime(int hour, int minute) {
        if (screenHeight > 0) {
            float size = screenHeight / 100 * 3;
            hourWheel.setTextSize(size);
            minuteWheel.setTextSize(size);
        }
        hourWheel.setCurrentValue(hour);
        minuteWheel.setCurrentValue(minute);
    }

    public String getTime() {
        return hourWheel.getCurrentValue() + ":"
                + String.format("%02d", minuteWheel.getCurrentValue());
    }
}

/*
 * Date picker, with optional hour and minute, built from the WheelViews found in an inflated
 * layout. Year and month changes re-range the day wheel to that month's length. initDatePicker
 * sets values in the order year, month, day range, day, so a day past the month's end is clamped.
 * A positive screenHeight set before initDatePicker scales all wheel text. getTime reads the
 * wheels back as zero-padded text.
 */
package com.galmetra.bus.consumer.timePickerDialog;

import android.view.View;

import com.galmetra.bus.consumer.R;

import java.util.Calendar;

/**
 * 年月日(时分)滚轮。布局中的 year、month、day 为日期滚轮；hasTime 为 true 时再用 hour、min。
 * Months are 0-based in and 1-based on screen; the day wheel follows the month's length.
 * getTime() returns "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without time.
 */
public class TimePickerView {

    /**
     * The year wheel covers 1900 to 2100 inclusive, 201 values.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    /** 屏幕高度(px)，用于确定字号；0 时用默认字号 */
    public int screenHeight;

    /**
     * Decides both whether the hour and minute wheels are visible and whether getTime appends the
     * time.
     */
    private final boolean hasTime;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    /**
     * findViewById returns null when the layout has no such id, so the hour and minute wheels are
     * null-checked before every use.
     */
    private final WheelView hourWheel;
    private final WheelView minuteWheel;

    public TimePickerView(View view, boolean hasTime) {
        this.hasTime = hasTime;
        yearWheel = (WheelView) view.findViewById(R.id.year);
        monthWheel = (WheelView) view.findViewById(R.id.month);
        dayWheel = (WheelView) view.findViewById(R.id.day);
        hourWheel = (WheelView) view.findViewById(R.id.hour);
        minuteWheel = (WheelView) view.findViewById(R.id.min);

        yearWheel.setRange(START_YEAR, END_YEAR);
        // Plain digits for years, replacing the wheel's default two-digit padding.
        yearWheel.setFormat("%d");
        yearWheel.setLabel("年");
        monthWheel.setRange(1, 12);
        monthWheel.setLabel("月");
        monthWheel.setCyclic(true);
        dayWheel.setRange(1, 31);
        dayWheel.setLabel("日");
        dayWheel.setCyclic(true);

        // One listener is shared by the year and month wheels. Any change recomputes the day
        // range, e.g. going from January to February of 2023 limits days to 1–28, and day 31 is
        // clamped to 28.
        WheelView.OnWheelChangedListener dayUpdater = new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDayRange();
            }
        };
        yearWheel.addChangingListener(dayUpdater);
        monthWheel.addChangingListener(dayUpdater);

        if (hourWheel != null && minuteWheel != null) {
            hourWheel.setRange(0, 23);
            hourWheel.setLabel("时");
            hourWheel.setCyclic(true);
            minuteWheel.setRange(0, 59);
            minuteWheel.setLabel("分");
            minuteWheel.setCyclic(true);
            // The wheels are configured even when hidden, so setTime still stores values that
            // getTime ignores.
            hourWheel.setVisibility(hasTime ? View.VISIBLE : View.GONE);
            minuteWheel.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        }
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so only the year, the month and day 1 decide the
        // month's length.
        calendar.clear();
        // The wheel shows 1–12 but Calendar months are 0-based, hence the minus one.
        calendar.set(yearWheel.getCurrentValue(), monthWheel.getCurrentValue() - 1, 1);
        dayWheel.setRange(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private void applyTextSize() {
        if (screenHeight <= 0) {
            return;
        }
        // Integer division first: a 1920 px screen gives 1920/100 = 19, so 57 px with time or 76
        // px without. Five wheels get the smaller size.
        float size = screenHeight / 100 * (hasTime ? 3 : 4);
        yearWheel.setTextSize(size);
        monthWheel.setTextSize(size);
        dayWheel.setTextSize(size);
        if (hourWheel != null && minuteWheel != null) {
            hourWheel.setTextSize(size);
            minuteWheel.setTextSize(size);
        }
    }

    /**
     * @param month 0-based, as Calendar.MONTH
     */
    public void initDatePicker(int year, int month, int day) {
        applyTextSize();
        // Setting year and month fires the day listener only if their values change. The explicit
        // updateDayRange call covers the case where they stay the same.
        yearWheel.setCurrentValue(year);
        monthWheel.setCurrentValue(month + 1);
        updateDayRange();
        // The day is set after the range is fixed, so 31 in April comes out as 30.
        dayWheel.setCurrentValue(day);
    }

    /**
     * @param month 0-based, as Calendar.MONTH
     */
    public void setTime(int year, int month, int day, int hour, int minute) {
        initDatePicker(year, month, day);
        if (hourWheel != null && minuteWheel != null) {
            // Hour and minute are silently dropped when the layout lacks those wheels.
            hourWheel.setCurrentValue(hour);
            minuteWheel.setCurrentValue(minute);
        }
    }

    public String getTime() {
        StringBuilder sb = new StringBuilder();
        // Produces text such as "2024-03-05", with " 08:30" appended when time is shown.
        sb.append(yearWheel.getCurrentValue()).append('-')
                .append(String.format("%02d", monthWheel.getCurrentValue())).append('-')
                .append(String.format("%02d", dayWheel.getCurrentValue()));
        if (hasTime && hourWheel != null && minuteWheel != null) {
            sb.append(' ').append(String.format("%02d", hourWheel.getCurrentValue()))
                    .append(':').append(String.format("%02d", minuteWheel.getCurrentValue()));
        }
        return sb.toString();
    }
}

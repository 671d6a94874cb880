package com.galmetra.bus.consumer.fourmob.datepicker;

import java.util.Calendar;

/**
 * 日期工具
 */
public class Utils {

    /**
     * Number of days in a month.
     *
     * @param month 0-based, as Calendar.MONTH (0 = January, 11 = December)
     * @param year  the full year, e.g. 2016
     */
    public static int getDaysInMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}

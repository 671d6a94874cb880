/*
 * Turns one JSON entry of ride-day data into a send time, remaining count, shift id and shift
 * text, and works out the day of the month from the send time when the object is built. parseList
 * maps a JSON array to a list of these; PriceSummary feeds it the mapList array.
 */
package com.galmetra.bus.consumer.model;

import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RideDay
{

    /**
     * sendTime
     * lastCount
     * shiftId
     * classesTime
     */

    private String sendTime;
    private int lastCount;
    private int shiftId;
    private String classesTime;
    /**
     * Not a JSON field: computed once in the constructor from sendTime, so a later setSendTime
     * does not update it; call setDayOfMonth when the two must agree.
     */
    private int dayOfMonth;

    public RideDay(JSONObject object) {
        this.sendTime = object.optString("sendTime");
        this.lastCount = object.optInt("lastCount");
        this.shiftId = object.optInt("shiftId");
        this.classesTime = object.optString("classesTime");

        // Calendar.getInstance uses the default time zone, so the day read back is the day in that
        // zone; a send time that parses to the 15th of a month there gives dayOfMonth 15.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.parseDateTime(sendTime));

        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

    }

    public static List<RideDay> parseList(JSONArray array) {
        List<RideDay> list = new ArrayList<RideDay>();
        for (int index = 0; index < array.length(); index++) {
            JSONObject object = array.optJSONObject(index);
            // A null from optJSONObject means the element was not a JSON object; it is logged and
            // left out instead of reaching the constructor.
            if (object != null) {
                list.add(new RideDay(object));
            } else {
                Logger.error("StationItem", "Station Item is null !!");
            }

        }
        return list;
    }

    // Names used by the date views: getDate = sendTime, getTicketCount = lastCount, and
    // getStatusText = classesTime, the text a shift is listed by when a day has several.
    public String getDate() { return sendTime; }
    public int getTicketCount() { return lastCount; }
    public String getStatusText() { return classesTime; }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getLastCount() {
        return lastCount;
    }

    public void setLastCount(int lastCount) {
        this.lastCount = lastCount;
    }

    public int getShiftId() {
        return shiftId;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }

    public String getClassesTime() {
        return classesTime;
    }

    public void setClassesTime(String classesTime) {
        this.classesTime = classesTime;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}

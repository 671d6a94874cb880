/*
 * Wraps one schedule entry from a JSON object as text fields plus a collection status and a UI
 * selection flag, and turns a JSON array into a list of such entries. The constructor reads every
 * value with optString or optInt, so absent keys give empty strings or 0 rather than errors.
 * parseList calls that constructor once per array element, in order.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassSchedule {
    /**
     * Not part of the JSON; starts false for every parsed entry and changes only through
     * setSelected.
     */
    private boolean selected = false;

    /**
     * reminds
     * classesTime
     * monthlyTickets
     * classesId
     * monthlyTicketCounts
     * routeMassage
     * collectionStatus
     */


    private String reminds;
    private String classesTime;
    private String monthlyTickets;
    private String classesId;
    private String monthlyTicketCounts;
    private String routeMassage;
    /**
     * Read with optInt, so it is 0 when the key is missing or its value cannot be read as a
     * number.
     */
    private int collectionStatus;

    /**
     * The object must not be null, since every field is read from it directly; the monthly ticket
     * values stay as text, the count included.
     */
    public ClassSchedule(JSONObject object) {
        this.reminds = object.optString("reminds");
        this.classesTime = object.optString("classesTime");
        this.monthlyTickets = object.optString("monthlyTickets");
        this.classesId = object.optString("classesId");
        this.monthlyTicketCounts = object.optString("monthlyTicketCounts");
        this.routeMassage = object.optString("routeMassage");
        this.collectionStatus = object.optInt("collectionStatus");
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getReminds() {
        return reminds;
    }

    public void setReminds(String reminds) {
        this.reminds = reminds;
    }

    public String getClassesTime() {
        return classesTime;
    }

    public void setClassesTime(String classesTime) {
        this.classesTime = classesTime;
    }

    public String getMonthlyTickets() {
        return monthlyTickets;
    }

    public void setMonthlyTickets(String monthlyTickets) {
        this.monthlyTickets = monthlyTickets;
    }

    public String getClassesId() {
        return classesId;
    }

    public void setClassesId(String classesId) {
        this.classesId = classesId;
    }

    public String getMonthlyTicketCounts() {
        return monthlyTicketCounts;
    }

    public void setMonthlyTicketCounts(String monthlyTicketCounts) {
        this.monthlyTicketCounts = monthlyTicketCounts;
    }

    public String getRouteMassage() {
        return routeMassage;
    }

    public void setRouteMassage(String routeMassage) {
        this.routeMassage = routeMassage;
    }

    public int getCollectionStatus() {
        return collectionStatus;
    }

    public void setCollectionStatus(int collectionStatus) {
        this.collectionStatus = collectionStatus;
    }

    /**
     * Keeps the array's order. Each element must be a JSON object: optJSONObject returns null for
     * any other value, and that null goes straight into the constructor. The array itself must not
     * be null either.
     */
    public static List<ClassSchedule> parseList(JSONArray array) {
        List<ClassSchedule> list = new ArrayList<>();
        for (int index = 0; index < array.length(); index++) {
            list.add(new ClassSchedule(array.optJSONObject(index)));
        }
        return list;
    }

}

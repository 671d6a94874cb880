/*
 * Holds one live position report for a bus, with every value, coordinates included, kept as the
 * raw string from JSON. The constructor reads each field with optString, so missing keys give
 * empty strings rather than null. parseList maps a JSON array to a list in the same order.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班车实时位置数据 model
 */
public class BusLocation {
    // 方向
    private String dir;
    // 经度
    private String longitude;
    // 纬度
    private String latitude;
    // 班车Id
    private String busId;
    // 班次时间
    private String classesTime;
    // GPS类型
    private String gpsType;
    // GPS时间
    private String gpsTime;

    public BusLocation(JSONObject obj) {
        dir = obj.optString("dir");
        longitude = obj.optString("longitude");
        latitude = obj.optString("latitude");
        busId = obj.optString("busId");
        classesTime = obj.optString("classesTime");
        gpsType = obj.optString("gpsType");
        // This key is all lower case, unlike the camel-case keys above it, and must match the
        // server field exactly.
        gpsTime = obj.optString("gpstime");
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getGpsType() {
        return gpsType;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setGpsType(String gpsType) {
        this.gpsType = gpsType;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(String gpsTime) {
        this.gpsTime = gpsTime;
    }

    public String getClassesTime() {
        return classesTime;
    }

    public void setClassesTime(String classesTime) {
        this.classesTime = classesTime;
    }

    /**
     * Each element must be a JSON object. For anything else optJSONObject returns null and the
     * constructor reads from it directly, so such an element throws a NullPointerException instead
     * of being skipped. An empty array gives an empty list.
     */
    public static List<BusLocation> parseList(JSONArray originList) {
        List<BusLocation> dataList = new ArrayList<>();
        for (int i = 0; i < originList.length(); i++) {
            JSONObject obj = originList.optJSONObject(i);
            BusLocation item = new BusLocation(obj);
            dataList.add(item);
        }
        return dataList;
    }
}

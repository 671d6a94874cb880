/*
 * Turns a route's bightPoints string into a list of Baidu map coordinates. The JSON constructor
 * splits the string into pairs and parses each pair as longitude then latitude. It then adds a
 * LatLng in latitude-first order. Parsing never sets the bounds or the label, so they keep 0.0 and
 * null until their setters run. parseList wraps the single object in a one-element list.
 */
package com.galmetra.bus.consumer.model;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.galmetra.bus.consumer.util.DateUtils;

/**
 * Route points model
 */
public class RoutePoints {
    private double upperBound;
    private double lowerBound;
    private List<LatLng> points = new ArrayList<>();
    private String label;

    public RoutePoints() {
    }

    // bightPoints 格式："经度:纬度,经度:纬度,..."
    public RoutePoints(JSONObject obj) {
        String mPoints = obj.optString("bightPoints");
        // Blank or absent input returns early and leaves points empty.
        if (mPoints == null || DateUtils.isBlankString(mPoints, true) || mPoints == "null") {
            return;
        }

        String[] mLatLngGroup = mPoints.split(",");
        for (int i = 0; i < mLatLngGroup.length; i++) {
            String[] item = mLatLngGroup[i].split(":");
            // A malformed pair stops parsing but keeps the points already added:
            // "120.1:30.2,bad,121.0:31.0" yields one point.
            if (item.length != 2) {
                return;
            }
            double lng = DateUtils.parseDoubleSafe(item[0]);
            double lat = DateUtils.parseDoubleSafe(item[1]);
            // LatLng takes latitude first, so the two values are swapped relative to their order
            // in the string.
            points.add(new LatLng(lat, lng));
        }
    }

    public double getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(double upperBound) {
        this.upperBound = upperBound;
    }

    public double getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(double lowerBound) {
        this.lowerBound = lowerBound;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Although it takes a JSONObject, it returns a list of exactly one RoutePoints, which may hold
     * no points.
     */
    public static List<RoutePoints> parseList(JSONObject originList) {
        List<RoutePoints> dataList = new ArrayList<>();
        RoutePoints item = new RoutePoints(originList);
        dataList.add(item);
        return dataList;
    }
}

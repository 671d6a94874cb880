/*
 * Builds a map station from one entry of a route's locations array together with the route object.
 * The station's coordinates and name come from the entry; the route name and the bightPoint string
 * come from the route. That string is parsed into LatLng points, so every station of the same
 * route gets its own copy of the same line. parseList walks the route's locations array and builds
 * one object per JSON object entry.
 */
package com.galmetra.bus.consumer.model;

import com.baidu.mapapi.model.LatLng;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationLocation {


    /**
     * longitude
     * latitude
     */

    private double longitude;
    private double latitude;
    private String routeName;
    private String locationName;
    /**
     * Starts as an empty list, so a route without bightPoint data yields no points rather than
     * null.
     */
    private List<LatLng> points = new ArrayList<>();

    public StationLocation(JSONObject object, JSONObject route) {
        this.longitude = object.optDouble("longitude");
        this.latitude = object.optDouble("latitude");

        this.routeName = route.optString("routeName");
        this.locationName = object.optString("locationName");
        String data = route.optString("bightPoint");

        // Blank or absent data leaves points empty and ends the constructor early; the scalar
        // fields are set before this check, so they are filled either way.
        if (data == null || DateUtils.isBlankString(data, true) || data == "null")
            return;

        // "lng:lat" pairs separated by commas
        String[] array = data.split(",");
        for (int i = 0; i < array.length; i++) {
            String[] sub = array[i].split(":");
            // A malformed pair stops parsing: points already added stay, and later pairs are
            // ignored.
            if (sub.length != 2)
                return;
            double x = DateUtils.parseDoubleSafe(sub[0]);
            double y = DateUtils.parseDoubleSafe(sub[1]);
            // LatLng takes latitude first, so the second number of each pair goes first;
            // "116.40:39.90" becomes LatLng(39.90, 116.40).
            points.add(new LatLng(y, x));
        }

    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public static List<StationLocation> parseList(JSONObject object) {
        List<StationLocation> list = new ArrayList<StationLocation>();


        // No locations array gives an empty list.
        JSONArray array = object.optJSONArray("locations");
        if (array == null)
            return list;
        for (int index = 0; index < array.length(); index++) {
            JSONObject location = array.optJSONObject(index);
            if (location != null && object != null) {
                list.add(new StationLocation(location, object));
            } else {
                Logger.error("StationItem", "Station Item is null !!");
            }

        }
        return list;

    }
}

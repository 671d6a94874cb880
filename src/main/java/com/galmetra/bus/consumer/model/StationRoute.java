/*
 * Joins a station location with the route that serves it. parseList indexes the "route" array by
 * routeId in a SparseArray, then pairs each entry of the "location" array with its route. The
 * constructor takes the station number and coordinates from the location object. It takes the
 * name, prices, messages and map polyline from the route object, turning the "bightPoint" text
 * into a list of Baidu LatLng points.
 */
package com.galmetra.bus.consumer.model;

import android.util.SparseArray;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.Logger;

public class StationRoute {
    private double longitude;
    private double latitude;
    private int routeId;
    private String routeName;
    private double ticketPrice;
    private String orderPrice;
    private int stationNum;
    private List<String> routeMessages;
    /**
     * Starts empty and stays empty when the route has no usable bightPoint text.
     */
    private List<LatLng> routePoints = new ArrayList<LatLng>();

    /**
     * Both objects must be non-null; stationObj supplies num, longitude, latitude and routeId, and
     * routeObj supplies everything else.
     */
    public StationRoute(JSONObject stationObj, JSONObject routeObj) {
        stationNum = stationObj.optInt("num");
        longitude = stationObj.optDouble("longitude");
        latitude = stationObj.optDouble("latitude");
        routeId = stationObj.optInt("routeId");
        routeName = routeObj.optString("routeName");
        ticketPrice = routeObj.optDouble("ticketPrice");
        orderPrice = routeObj.optString("orderPrice");
        // Comma split, e.g. "a,b" gives [a, b], while a missing key gives a list holding one "".
        // The list is fixed-size.
        routeMessages = Arrays.asList(routeObj.optString("routeMassage").split(","));
        // Expected form is lon:lat pairs separated by commas; "121.4:31.2,121.5:31.3" gives two
        // points.
        String bightPoint = routeObj.optString("bightPoint");
        // Blank text leaves routePoints empty and ends the constructor.
        if (bightPoint == null || DateUtils.isBlankString(bightPoint, true) || bightPoint=="null") {
            return;
        }
        String[] pointList = bightPoint.split(",");
        for (int i=0; i<pointList.length; ++i) {
            String[] point = pointList[i].split(":");
            // A pair without exactly one colon ends parsing, and points added before it are kept;
            // "1:2,3,5:6" yields one point.
            if (point.length != 2) {
                return;
            }
            double lon = DateUtils.parseDoubleSafe(point[0]);
            double lat = DateUtils.parseDoubleSafe(point[1]);
            // Baidu LatLng takes latitude first, so the lon:lat order of the text is swapped here.
            routePoints.add(new LatLng(lat, lon));
        }        
    }

    /**
     * obj must contain both a "route" and a "location" array. If two routes share a routeId, the
     * later one wins in the map. A location whose routeId has no route is logged and skipped, so
     * the result holds one StationRoute per matched location, in array order.
     */
    public static List<StationRoute> parseList(JSONObject obj) {
        List<StationRoute> routeList = new ArrayList<StationRoute>();
        JSONArray routesArray = obj.optJSONArray("route");
        // SparseArray keys on plain ints, matching the int routeId without boxing.
        SparseArray<JSONObject> routeMap = new SparseArray<JSONObject>();
        for (int i=0; i<routesArray.length(); ++i) {
            JSONObject routeObj = routesArray.optJSONObject(i);
            routeMap.put(routeObj.optInt("routeId"), routeObj);
        }
        JSONArray locationsArray = obj.optJSONArray("location");
        for (int i=0; i<locationsArray.length(); ++i) {
            JSONObject locationObj = locationsArray.optJSONObject(i);
            JSONObject routeObj = routeMap.get(locationObj.optInt("routeId"));
            if (locationObj == null || routeObj == null) {
                Logger.error("StationItem", "Station Item is null !!");
                continue;
            }
            routeList.add(new StationRoute(locationObj, routeObj));
        }
        return routeList;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public double getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(double ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public List<String> getRouteMessages() {
        return routeMessages;
    }

    public void setRouteMessages(List<String> routeMessages) {
        this.routeMessages = routeMessages;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public List<LatLng> getRoutePoints() {
        return routePoints;
    }

    public void setRoutePoints(List<LatLng> routePoints) {
        this.routePoints = routePoints;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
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

    public int getStationNum() {
        return stationNum;
    }

    public void setStationNum(int stationNum) {
        this.stationNum = stationNum;
    }
}

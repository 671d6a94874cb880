/*
 * Holds the summary of one bus route read from a JSON object, with prices, distances and times
 * kept as strings and ids and flags as ints. The constructor reads each key with optString or
 * optInt, so a missing key gives "" or 0, and splits the comma-separated locations string into a
 * list. parseList converts a JSON array element by element, preserving order. RouteDetail reads
 * the same keys, but it types locationId as an int and also keeps locationName.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusRoute {

    private int routeId;
    private String ticketPrice;
    private String classesList;
    private String oldPrice;
    /**
     * Kept as the raw string here, while RouteDetail parses the same key as an int.
     */
    private String locationId;
    private String isMonthlyTicket;
    private List<String> locations;
    private int routeType;
    private String routeName;
    private String aboutDistance;
    private String aboutTime;
    private int isCompanyRoute;
    private int couponShow;
    private String companyPrice;

    public BusRoute(JSONObject obj) {
        // optInt also gives 0 when the value is not numeric, so a routeId of 0 cannot be told
        // apart from a missing id.
        routeId = obj.optInt("routeId");
        ticketPrice = obj.optString("ticketPrice");
        classesList = obj.optString("classesList");
        oldPrice = obj.optString("oldPrice");
        locationId = obj.optString("locationId");
        isMonthlyTicket = obj.optString("isMonthlyTicket");
        // 站点列表以逗号分隔
        String locationsStr = obj.optString("locations");
        // Example: "A,B,C" gives [A, B, C], and "A,B," gives [A, B] because split drops trailing
        // empty strings. A missing key gives "", which splits into a one-element list holding "".
        // Arrays.asList returns a fixed-size list, so add or remove on getLocations() throws
        // UnsupportedOperationException.
        locations = Arrays.asList(locationsStr.split(","));
        routeType = obj.optInt("routeType");
        routeName = obj.optString("routeName");
        aboutDistance = obj.optString("aboutDistance");
        aboutTime = obj.optString("aboutTime");
        isCompanyRoute = obj.optInt("isCompanyRoute");
        couponShow = obj.optInt("couponShow");
        companyPrice = obj.optString("companyPrice");
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(String ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public String getClassesList() {
        return classesList;
    }

    public void setClassesList(String classesList) {
        this.classesList = classesList;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getIsMonthlyTicket() {
        return isMonthlyTicket;
    }

    public void setIsMonthlyTicket(String isMonthlyTicket) {
        this.isMonthlyTicket = isMonthlyTicket;
    }

    public List<String> getLocations() {
        return locations;
    }

    /**
     * Replaces the split list; a list passed here keeps whatever mutability the caller gave it.
     */
    public void setLocations(List<String> locations) {
        this.locations = locations;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getAboutDistance() {
        return aboutDistance;
    }

    public void setAboutDistance(String aboutDistance) {
        this.aboutDistance = aboutDistance;
    }

    public String getAboutTime() {
        return aboutTime;
    }

    public void setAboutTime(String aboutTime) {
        this.aboutTime = aboutTime;
    }

    public int getIsCompanyRoute() {
        return isCompanyRoute;
    }

    public void setIsCompanyRoute(int isCompanyRoute) {
        this.isCompanyRoute = isCompanyRoute;
    }

    public int getCouponShow() {
        return couponShow;
    }

    public void setCouponShow(int couponShow) {
        this.couponShow = couponShow;
    }

    public String getCompanyPrice() {
        return companyPrice;
    }

    public void setCompanyPrice(String companyPrice) {
        this.companyPrice = companyPrice;
    }

    /**
     * Every element must be a JSON object. For any other element optJSONObject returns null and
     * the constructor throws a NullPointerException when it reads from it. An empty array gives an
     * empty list.
     */
    public static List<BusRoute> parseList(JSONArray originList) {
        List<BusRoute> dataList = new ArrayList<>();
        for (int i = 0; i < originList.length(); i++) {
            JSONObject obj = originList.optJSONObject(i);
            BusRoute item = new BusRoute(obj);
            dataList.add(item);
        }
        return dataList;
    }
}

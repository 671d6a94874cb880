/*
 * Holds the full description of one bus route read from a JSON object, including the location name
 * and the list of stops. The constructor reads every key with optString or optInt, so a missing
 * key becomes "" or 0, and it splits the comma-separated locations string into a fixed-size list.
 * parseList turns a JSON array into a list in the same order, logging and skipping any element
 * that is not a JSON object. It reads the same keys as BusRoute, but types locationId as an int
 * and also keeps locationName.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galmetra.bus.consumer.util.Logger;

public class RouteDetail {
    // 路线名称
    private String routeName;
    // 票价
    private String ticketPrice;
    // 路线Id
    private int routeId;
    // 地区ID
    private int locationId;
    private int routeType;
    private String oldPrice;
    // 是否月票
    private String isMonthlyTicket;

    /**
     * Kept as the raw string, not split the way locations is.
     */
    private String classesList;
    private String locationName;
    /**
     * Never null after the JSON constructor, since split always returns at least one element.
     */
    private List<String> locations;


    private String aboutTime;
    private String aboutDistance;

    private int isCompanyRoute;
    private int couponShow;
    private String companyPrice;


    public RouteDetail(JSONObject object) {
        routeName = object.optString("routeName");
        routeId = object.optInt("routeId");
        // optInt gives 0 both for a missing key and for a non-numeric value; BusRoute keeps the
        // same key as its raw string.
        locationId = object.optInt("locationId");
        ticketPrice = object.optString("ticketPrice");
        routeType = object.optInt("routeType");
        oldPrice = object.optString("oldPrice");
        isMonthlyTicket = object.optString("isMonthlyTicket");
        classesList = object.optString("classesList");
        locationName = object.optString("locationName");
        // 站点列表以逗号分隔
        String locationsStr = object.optString("locations");
        // Example: "S1,S2,S3" becomes [S1, S2, S3], and "S1,S2," becomes [S1, S2] because split
        // drops trailing empty strings. An absent key yields "" and so a one-element list
        // containing "". The list is fixed-size, so add or remove through getLocations() throws
        // UnsupportedOperationException.
        locations = Arrays.asList(locationsStr.split(","));
        aboutTime = object.optString("aboutTime");
        aboutDistance = object.optString("aboutDistance");
        isCompanyRoute = object.optInt("isCompanyRoute");
        couponShow = object.optInt("couponShow");
        companyPrice = object.optString("companyPrice");
    }

    /**
     * The result size is the array length minus the skipped entries; an empty array gives an empty
     * list.
     */
    public static List<RouteDetail> parseList(JSONArray originList) {
        List<RouteDetail> dataList = new ArrayList<>();
        for (int i = 0; i < originList.length(); i++) {
            JSONObject obj = originList.optJSONObject(i);
            if (obj == null) {
                Logger.error("StationItem", "Station Item is null !!");
                continue;
            }
            RouteDetail item = new RouteDetail(obj);
            dataList.add(item);
        }
        return dataList;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(String ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public List<String> getLocations() {
        return locations;
    }

    /**
     * Replaces the list built by the constructor and stores the caller's list as given.
     */
    public void setLocations(List<String> locations) {
        this.locations = locations;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public String getIsMonthlyTicket() {
        return isMonthlyTicket;
    }

    public void setIsMonthlyTicket(String isMonthlyTicket) {
        this.isMonthlyTicket = isMonthlyTicket;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getClassesList() {
        return classesList;
    }

    public void setClassesList(String classesList) {
        this.classesList = classesList;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getAboutTime() {
        return aboutTime;
    }

    public void setAboutTime(String aboutTime) {
        this.aboutTime = aboutTime;
    }

    public String getAboutDistance() {
        return aboutDistance;
    }

    public void setAboutDistance(String aboutDistance) {
        this.aboutDistance = aboutDistance;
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
}

/*
 * Turns one route's JSON detail into fields for name, id, price, distance, duration, type and
 * flags, and splits three comma-joined strings into lists of route messages, shift times and shift
 * ids. Feedback entries come from a nested feedbackList array through parseFeedbacks, which builds
 * Feedback objects and copes with a missing array. parseList applies the constructor to each array
 * element, in order.
 */
package com.galmetra.bus.consumer.model;

import com.galmetra.bus.consumer.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteDetail2 {
    private String routeName;
    private int routeId;
    /**
     * Read with optDouble, so a missing or non-numeric ticketPrice becomes NaN rather than 0.
     */
    private double ticketPrice;
    private int aboutDistance;
    private int aboutTime;
    private int routeType;
    private int collectionStatus;
    private List<String> routeMassages;
    private List<String> classesTimes;
    private List<String> classesIds;
    private List<Feedback> feedbacks;
    /**
     * Raw classesTime text, kept beside the split list so the original comma-joined form stays
     * available.
     */
    private String classesTimeText;
    /**
     * Filled from the isMonthlyTicket key and kept as text; companyRoute likewise comes from
     * isCompanyRoute, but as an int.
     */
    private String monthlyTicketFlag;
    private String oldPrice;
    private int companyRoute;
    private int couponShow;
    private String companyPrice;

    public RouteDetail2(JSONObject object) {
        this.routeName = object.optString("routeName");
        this.routeId = object.optInt("routeId");
        this.ticketPrice = object.optDouble("ticketPrice");
        this.aboutDistance = object.optInt("aboutDistance");
        this.aboutTime = object.optInt("aboutTime");

        this.routeType = object.optInt("routeType");
        // Arrays.asList gives fixed-size lists backed by the split arrays, so add or remove on
        // them throws UnsupportedOperationException. A missing key yields an empty string, which
        // splits to a one-element list holding "", never to an empty list. For "07:30,08:15"
        // classesTimes is [07:30, 08:15], and split drops trailing empty parts, as in "a,b,".
        this.routeMassages = Arrays.asList(object.optString("routeMassage").split(","));
        this.classesTimes = Arrays.asList(object.optString("classesTime").split(","));
        this.classesIds = Arrays.asList(object.optString("classesId").split(","));
        // optJSONArray returns null when feedbackList is absent or not an array; parseFeedbacks
        // then returns an empty list.
        this.feedbacks = parseFeedbacks(object.optJSONArray("feedbackList"));
        this.collectionStatus = object.optInt("collectionStatus");
        this.classesTimeText = object.optString("classesTime");
        this.oldPrice = object.optString("oldPrice");
        this.monthlyTicketFlag = object.optString("isMonthlyTicket");
        this.companyRoute = object.optInt("isCompanyRoute");
        this.couponShow = object.optInt("couponShow");
        this.companyPrice = object.optString("companyPrice");
    }

    /**
     * The null check on the array sits in the loop condition, so a null array ends the loop at
     * once and an empty, modifiable ArrayList comes back. Elements that are not JSON objects are
     * logged and skipped.
     */
    private List<Feedback> parseFeedbacks(JSONArray array) {
        List<Feedback> list = new ArrayList<Feedback>();
        for (int index = 0; array != null && index < array.length(); index++) {
            JSONObject object = array.optJSONObject(index);
            if (object != null) {
                list.add(new Feedback(object));
            } else {
                Logger.error("StationItem", "Station Item is null !!");
            }

        }
        return list;
    }

    /**
     * Leaves every reference field null, the three lists included, until the setters fill them.
     */
    public RouteDetail2() {
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public double getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(double ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public int getAboutDistance() {
        return aboutDistance;
    }

    public void setAboutDistance(int aboutDistance) {
        this.aboutDistance = aboutDistance;
    }

    public int getAboutTime() {
        return aboutTime;
    }

    public void setAboutTime(int aboutTime) {
        this.aboutTime = aboutTime;
    }

    public int getCollectionStatus() {
        return collectionStatus;
    }

    public void setCollectionStatus(int collectionStatus) {
        this.collectionStatus = collectionStatus;
    }

    public List<String> getRouteMassages() {
        return routeMassages;
    }

    public void setRouteMassages(List<String> routeMassages) {
        this.routeMassages = routeMassages;
    }

    public List<String> getClassesTimes() {
        return classesTimes;
    }

    public void setClassesTimes(List<String> classesTimes) {
        this.classesTimes = classesTimes;
    }

    public List<Feedback> getFeedbacks() {
        return feedbacks;
    }

    public void setFeedbacks(List<Feedback> feedbacks) {
        this.feedbacks = feedbacks;
    }

    public List<String> getClassesIds() {
        return classesIds;
    }

    public void setClassesIds(List<String> classesIds) {
        this.classesIds = classesIds;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public String getClassesTimeText() {
        return classesTimeText;
    }

    public void setClassesTimeText(String classesTimeText) {
        this.classesTimeText = classesTimeText;
    }

    public String getMonthlyTicketFlag() {
        return monthlyTicketFlag;
    }

    public void setMonthlyTicketFlag(String monthlyTicketFlag) {
        this.monthlyTicketFlag = monthlyTicketFlag;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public int getCompanyRoute() {
        return companyRoute;
    }

    public void setCompanyRoute(int companyRoute) {
        this.companyRoute = companyRoute;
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
     * The array must be non-null and each element a JSON object, since the optJSONObject result
     * goes to the constructor unchecked.
     */
    public static List<RouteDetail2> parseList(JSONArray array) {
        List<RouteDetail2> list = new ArrayList<>();
        for (int index = 0; index < array.length(); index++) {
            list.add(new RouteDetail2(array.optJSONObject(index)));

        }
        return list;
    }
}

/*
 * Represents one coupon held by a user, read from a JSON object. Type and status codes and the
 * company id are ints; prices, the end time, ids and names are strings. The constructor uses
 * optInt and optString, so missing keys give 0 or "", and optInt also gives 0 for non-numeric
 * values. parseList converts a JSON array in order, one coupon per element.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Coupon {

    /**
     * A numeric code taken as given; the code does not interpret it, and typeContent carries the
     * accompanying text.
     */
    private int couponsType;
    private String typeContent;
    /**
     * price and lessPrice stay strings, so any arithmetic or comparison needs the caller to parse
     * them first.
     */
    private String price;
    private String lessPrice;
    private String endTime;
    private String userCouponsId;
    private int couponsTypeStatus;
    private int companyId;
    private String companyName;
    private String routeName;
    /**
     * Read with optString, so a numeric JSON id becomes its text form (12 becomes "12"), while
     * companyId is read as an int.
     */
    private String routeId;

    public Coupon(JSONObject obj) {
        couponsType = obj.optInt("couponsType");
        typeContent = obj.optString("typeContent");
        price = obj.optString("price");
        lessPrice = obj.optString("lessPrice");
        endTime = obj.optString("endTime");
        userCouponsId = obj.optString("userCouponsId");
        couponsTypeStatus = obj.optInt("couponsTypeStatus");
        companyId = obj.optInt("companyId");
        companyName = obj.optString("companyName");
        routeName = obj.optString("routeName");
        routeId = obj.optString("routeId");
    }

    public int getCouponsTypeStatus() {
        return couponsTypeStatus;
    }

    public void setCouponsTypeStatus(int couponsTypeStatus) {
        this.couponsTypeStatus = couponsTypeStatus;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public int getCouponsType() {
        return couponsType;
    }

    public void setCouponsType(int couponsType) {
        this.couponsType = couponsType;
    }

    public String getTypeContent() {
        return typeContent;
    }

    public void setTypeContent(String typeContent) {
        this.typeContent = typeContent;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLessPrice() {
        return lessPrice;
    }

    public void setLessPrice(String lessPrice) {
        this.lessPrice = lessPrice;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUserCouponsId() {
        return userCouponsId;
    }

    public void setUserCouponsId(String userCouponsId) {
        this.userCouponsId = userCouponsId;
    }

    /**
     * Every element must be a JSON object. Otherwise optJSONObject returns null and the
     * constructor throws a NullPointerException. An empty array gives an empty list.
     */
    public static List<Coupon> parseList(JSONArray originList) {
        List<Coupon> dataList = new ArrayList<>();
        for (int i = 0; i < originList.length(); i++) {
            JSONObject obj = originList.optJSONObject(i);
            Coupon item = new Coupon(obj);
            dataList.add(item);
        }
        return dataList;
    }

}

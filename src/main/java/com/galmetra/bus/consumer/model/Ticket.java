/*
 * Turns one ticket record from JSON into booking, trip, price, coupon, refund and monthly-ticket
 * fields, and parses the nested routeMassage array into ClassTimeInfo entries. The constructor is
 * the only place data comes from JSON. It reads the scalar fields first with optString or optInt
 * and the nested list last, so a failure on the list leaves the scalar fields filled. parseList
 * creates one ticket per array element, in order.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ticket {

    /**
     * createTime
     * shiftId
     * serialNumber
     * sendTime
     * routeName
     * busPlate
     * classesTime
     * couponsType
     * usedTicketCount
     * monthTicketCount
     * ticketType
     * ticketId
     * refundStatus
     */

    private String createTime;
    /**
     * Read with optInt, so 0 when absent or not a number.
     */
    private int shiftId;
    /**
     * These empty-string initializers are replaced in the constructor by optString results, which
     * are also empty strings for missing keys.
     */
    private String serialNumber = "";
    private String sendTime = "";
    private String routeName = "";
    private String busPlate;
    private String classesTime;
    /**
     * Int form of couponsType; couponsTypeText holds the same key as text.
     */
    private int couponsType;
    /**
     * Used and monthly ticket counts stay as text, not numbers.
     */
    private String usedTicketCount;
    private String monthTicketCount;
    private String ticketType = "";
    private String ticketId;
    private String ticketPrice = "";
    /**
     * 0 when the key is absent, because of optInt.
     */
    private int refundStatus;
    private String couponsTypeText;
    /**
     * Stays null when routeMassage is missing or not an array, so callers of getClassTimes must
     * handle null.
     */
    private ArrayList<ClassTimeInfo> classTimes;
    /**
     * The route id is text here, as are duration and distance.
     */
    private String routeId;
    private String aboutTime;
    private String aboutDistance;
    private String checkType = "";
    /**
     * These three ints come from the keys isCompanyRoute, couponsUseType and isMonthlyTicket, and
     * are 0 when absent.
     */
    private int companyRoute;
    private int couponsUseType;
    private int monthlyTicket;
    private String locationId;//线路站点id

    /**
     * The object must not be null. Reading the string fields through optString means a missing key
     * gives an empty string, and optInt gives 0 for shiftId, couponsType, refundStatus and the
     * flag fields.
     */
    public Ticket(JSONObject object) {
        this.createTime = object.optString("createTime");
        this.shiftId = object.optInt("shiftId");
        this.serialNumber = object.optString("serialNumber");
        this.sendTime = object.optString("sendTime");
        this.routeName = object.optString("routeName");
        this.ticketPrice = object.optString("ticketPrice");
        this.busPlate = object.optString("busPlate");
        this.classesTime = object.optString("classesTime");
        // optInt falls back to 0 on a non-numeric value: for couponsType "A" this field is 0,
        // while couponsTypeText below keeps "A".
        this.couponsType = object.optInt("couponsType");
        this.usedTicketCount = object.optString("usedTicketCount");
        this.monthTicketCount = object.optString("monthTicketCount");
        this.ticketType = object.optString("ticketType");
        this.ticketId = object.optString("ticketId");
        this.refundStatus = object.optInt("refundStatus");
        // Read again as text, after the int read above, so both forms of the coupon type are
        // available.
        this.couponsTypeText = object.optString("couponsType");
        this.routeId = object.optString("routeId");
        this.aboutTime = object.optString("aboutTime");
        this.checkType = object.optString("checkType");
        this.aboutDistance = object.optString("aboutDistance");
        this.companyRoute = object.optInt("isCompanyRoute");
        this.couponsUseType = object.optInt("couponsUseType");
        this.monthlyTicket = object.optInt("isMonthlyTicket");
        this.locationId = object.optString("locationId");
        // getJSONArray throws JSONException for an absent or non-array routeMassage. The exception
        // is only printed, and because this step comes last it cannot stop the scalar fields above
        // from being set.
        try {
            classTimes = ClassTimeInfo.parseList(object.getJSONArray("routeMassage"));

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public String getCouponsTypeText() {
        return couponsTypeText;
    }

    public void setCouponsTypeText(String couponsTypeText) {
        this.couponsTypeText = couponsTypeText;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public ArrayList<ClassTimeInfo> getClassTimes() {
        return classTimes;
    }

    public void setClassTimes(ArrayList<ClassTimeInfo> classTimes) {
        this.classTimes = classTimes;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public int getShiftId() {
        return shiftId;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }


    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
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

    public String getBusPlate() {
        return busPlate;
    }

    public void setBusPlate(String busPlate) {
        this.busPlate = busPlate;
    }

    public String getClassesTime() {
        return classesTime;
    }

    public void setClassesTime(String classesTime) {
        this.classesTime = classesTime;
    }

    public int getCouponsType() {
        return couponsType;
    }

    public void setCouponsType(int couponsType) {
        this.couponsType = couponsType;
    }

    public String getUsedTicketCount() {
        return usedTicketCount;
    }

    public void setUsedTicketCount(String usedTicketCount) {
        this.usedTicketCount = usedTicketCount;
    }

    public String getMonthTicketCount() {
        return monthTicketCount;
    }

    public void setMonthTicketCount(String monthTicketCount) {
        this.monthTicketCount = monthTicketCount;
    }


    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public int getCouponsUseType() {
        return couponsUseType;
    }

    public void setCouponsUseType(int couponsUseType) {
        this.couponsUseType = couponsUseType;
    }

    public int getMonthlyTicket() {
        return monthlyTicket;
    }

    public void setMonthlyTicket(int monthlyTicket) {
        this.monthlyTicket = monthlyTicket;
    }

    public int getCompanyRoute() {
        return companyRoute;
    }

    public void setCompanyRoute(int companyRoute) {
        this.companyRoute = companyRoute;
    }

    /**
     * The array must be non-null and every element a JSON object; a null from optJSONObject
     * reaches the constructor unchecked.
     */
    public static List<Ticket> parseList(JSONArray array) {
        List<Ticket> list = new ArrayList<>();
        for (int index = 0; index < array.length(); index++) {
            list.add(new Ticket(array.optJSONObject(index)));

        }
        return list;
    }
}

/*
 * Maps one tourism order from JSON into fields. Almost all of them, prices, counts and ids
 * included, are kept as text; only type and commentStatus are ints. The constructor reads every
 * key with optString or optInt, so a missing key becomes an empty string or 0 instead of throwing.
 * parseList applies it to each array element, in order.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TourismOrder {

    /**
     * orderNumber
     * createTime
     * tourismMiniPic
     * tourismRouteName
     * totalPrice
     * status
     * adultPrice
     * childChoice
     * webLink
     * childrenNum
     * childPrice
     * orderPrice
     * totalprice
     * adultNum
     * discountPrice
     * tourismRouteId
     * sendTime
     * type
     * tourismId
     * commentStatus
     * orderId
     */

    private String orderNumber;
    private String createTime;
    private String tourismMiniPic;
    private String tourismRouteName;
    /**
     * Prices, including adultPrice, childPrice, orderPrice and discountPrice, are strings; no
     * rounding or parsing is applied.
     */
    private String totalPrice;
    private String status;
    private String adultPrice;
    /**
     * childChoice stays text; nothing here maps it to a boolean.
     */
    private String childChoice;
    private String webLink;
    /**
     * Child and adult head counts stay as text, so callers must parse them before any arithmetic.
     */
    private String childrenNum;
    private String childPrice;
    private String orderPrice;
    /**
     * Comes from the key totalprice, which differs from totalPrice only in case. JSON keys are
     * case-sensitive, so the two are read separately, and either may be empty when the server
     * sends only the other.
     */
    private String totalPriceAlt;
    private String adultNum;
    private String discountPrice;
    private String tourismRouteId;
    private String sendTime;
    /**
     * type and commentStatus are the only int fields; both are 0 when the key is missing or not a
     * number.
     */
    private int type;
    private String tourismId;
    private int commentStatus;
    private String orderId;

    /**
     * The object must not be null. Nothing is derived or checked, so values such as status pass
     * through exactly as the JSON holds them.
     */
    public TourismOrder(JSONObject object) {
        this.orderNumber = object.optString("orderNumber");
        this.createTime = object.optString("createTime");
        this.tourismMiniPic = object.optString("tourismMiniPic");
        this.tourismRouteName = object.optString("tourismRouteName");
        this.totalPrice = object.optString("totalPrice");
        this.status = object.optString("status");
        this.adultPrice = object.optString("adultPrice");
        this.childChoice = object.optString("childChoice");
        this.webLink = object.optString("webLink");
        this.childrenNum = object.optString("childrenNum");
        this.childPrice = object.optString("childPrice");
        this.orderPrice = object.optString("orderPrice");
        // Lower-case key, distinct from the totalPrice key read above.
        this.totalPriceAlt = object.optString("totalprice");
        this.adultNum = object.optString("adultNum");
        this.discountPrice = object.optString("discountPrice");
        this.tourismRouteId = object.optString("tourismRouteId");
        this.sendTime = object.optString("sendTime");
        // optInt also accepts numeric strings, so "2" gives 2, while an absent or non-numeric
        // value gives 0.
        this.type = object.optInt("type");
        this.tourismId = object.optString("tourismId");
        this.commentStatus = object.optInt("commentStatus");
        // orderId and orderNumber are read from separate keys; nothing here ties one to the other.
        this.orderId = object.optString("orderId");
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(int commentStatus) {
        this.commentStatus = commentStatus;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTourismMiniPic() {
        return tourismMiniPic;
    }

    public void setTourismMiniPic(String tourismMiniPic) {
        this.tourismMiniPic = tourismMiniPic;
    }

    public String getTourismRouteName() {
        return tourismRouteName;
    }

    public void setTourismRouteName(String tourismRouteName) {
        this.tourismRouteName = tourismRouteName;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAdultPrice() {
        return adultPrice;
    }

    public void setAdultPrice(String adultPrice) {
        this.adultPrice = adultPrice;
    }

    public String getChildChoice() {
        return childChoice;
    }

    public void setChildChoice(String childChoice) {
        this.childChoice = childChoice;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public String getChildrenNum() {
        return childrenNum;
    }

    public void setChildrenNum(String childrenNum) {
        this.childrenNum = childrenNum;
    }

    public String getChildPrice() {
        return childPrice;
    }

    public void setChildPrice(String childPrice) {
        this.childPrice = childPrice;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getTotalPriceAlt() {
        return totalPriceAlt;
    }

    public void setTotalPriceAlt(String totalPriceAlt) {
        this.totalPriceAlt = totalPriceAlt;
    }

    public String getAdultNum() {
        return adultNum;
    }

    public void setAdultNum(String adultNum) {
        this.adultNum = adultNum;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getTourismRouteId() {
        return tourismRouteId;
    }

    public void setTourismRouteId(String tourismRouteId) {
        this.tourismRouteId = tourismRouteId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTourismId() {
        return tourismId;
    }

    public void setTourismId(String tourismId) {
        this.tourismId = tourismId;
    }

    /**
     * The array must not be null, and every element must be a JSON object, since a null from
     * optJSONObject goes straight to the constructor. The result is a new, modifiable ArrayList in
     * the array's order.
     */
    public static List<TourismOrder> parseList(JSONArray array) {

        List<TourismOrder> list = new ArrayList<>();

        for (int index = 0; index < array.length(); index++) {
            list.add(new TourismOrder(array.optJSONObject(index)));
        }

        return list;
    }
}

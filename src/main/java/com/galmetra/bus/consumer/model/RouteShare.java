/*
 * Holds one user-submitted route suggestion: the sender, send time, start and end addresses, a
 * vote count and a made-route id. The JSON constructor reads strings with optString and numbers
 * with optInt, so missing keys give "" or 0. The no-argument constructor leaves strings null and
 * ints 0. parseList builds one instance per JSON array element, in order.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteShare {


    private String userName;
    private String sendTime;
    private String startAddress;
    private String endAddress;
    private int voteCount;
    private int madeRouteId;
    /**
     * Read with optInt, so a missing or non-numeric value becomes 0, the same as an explicit 0.
     */
    private int isAppreciate;

    public RouteShare() {}

    public RouteShare(JSONObject obj) {
        userName = obj.optString("userName");
        sendTime = obj.optString("sendTime");
        startAddress = obj.optString("startAddress");
        endAddress = obj.optString("endAddress");
        voteCount = obj.optInt("voteCount");
        madeRouteId = obj.optInt("madeRouteId");
        isAppreciate = obj.optInt("isAppreciate");
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public int getMadeRouteId() {
        return madeRouteId;
    }

    public void setMadeRouteId(int madeRouteId) {
        this.madeRouteId = madeRouteId;
    }

    public int getIsAppreciate() {
        return isAppreciate;
    }

    public void setIsAppreciate(int isAppreciate) {
        this.isAppreciate = isAppreciate;
    }

    /**
     * Each element must be a JSON object. Otherwise optJSONObject returns null and the constructor
     * throws a NullPointerException. An empty array gives an empty list.
     */
    public static List<RouteShare> parseList(JSONArray originList) {
        List<RouteShare> dataList = new ArrayList<>();
        for (int i = 0; i < originList.length(); i++) {
            JSONObject obj = originList.optJSONObject(i);
            RouteShare item = new RouteShare(obj);
            dataList.add(item);
        }
        return dataList;
    }
}

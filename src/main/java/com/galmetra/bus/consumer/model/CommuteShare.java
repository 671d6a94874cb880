/*
 * Holds one commute-sharing entry: a company address, work and home times, a contact with a phone
 * number, a head count and an id. Every field is a string read with optString, so absent keys
 * become empty strings and numeric values such as peopleNumber are neither validated nor
 * converted. parseList builds one instance per array element, in order.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommuteShare {

    private String createTime;
    private String companyAddress;
    private String workTime;
    private String homeTime;
    private String phoneNumber;
    private String contacts;
    /**
     * Stored as text, so callers that need a number must parse it themselves.
     */
    private String peopleNumber;
    private String shareId;


    /**
     * No key is required; a JSON object with none of these keys still yields an instance with
     * every field set to "".
     */
    public CommuteShare(JSONObject obj) {
        createTime = obj.optString("createTime");
        companyAddress = obj.optString("companyAddress");
        workTime = obj.optString("workTime");
        homeTime = obj.optString("homeTime");
        phoneNumber = obj.optString("phoneNumber");
        contacts = obj.optString("contacts");
        peopleNumber = obj.optString("peopleNumber");
        shareId = obj.optString("shareId");
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getHomeTime() {
        return homeTime;
    }

    public void setHomeTime(String homeTime) {
        this.homeTime = homeTime;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getPeopleNumber() {
        return peopleNumber;
    }

    public void setPeopleNumber(String peopleNumber) {
        this.peopleNumber = peopleNumber;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    /**
     * Each element must be a JSON object. Any other element makes optJSONObject return null, and
     * the constructor then throws a NullPointerException. An empty array gives an empty list.
     */
    public static List<CommuteShare> parseList(JSONArray originList) {
        List<CommuteShare> dataList = new ArrayList<>();
        for (int i = 0; i < originList.length(); i++) {
            JSONObject obj = originList.optJSONObject(i);
            CommuteShare item = new CommuteShare(obj);
            dataList.add(item);
        }
        return dataList;
    }
}

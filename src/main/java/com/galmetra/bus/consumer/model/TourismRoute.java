/*
 * Holds one tour listing read from JSON: title, remarks, picture, web link, id, capacity, status,
 * region and price. parseList maps a JSON array to a list of these in index order.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TourismRoute {
    private String title;
    private String remarks;
    private String picName;
    private String webLink;
    private String tourismRouteId;
    /**
     * Read from the "max" key and kept as a string.
     */
    private String maxCount;
    /**
     * Read with optInt, so an absent status gives 0.
     */
    private  int status;
    private  String  regionName;
    /**
     * Price text is stored unparsed.
     */
    private String price;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPicName() {
        return picName;
    }

    // Other names used by the tour screens: getImagePath = picName, getRouteId = tourismRouteId,
    // getUrl = webLink.
    public String getImagePath() { return picName; }
    public String getRouteId() { return tourismRouteId; }
    public String getUrl() { return webLink; }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getTourismRouteId() {
        return tourismRouteId;
    }

    public void setTourismRouteId(String tourismRouteId) {
        this.tourismRouteId = tourismRouteId;
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public String getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(String max) {
        this.maxCount = max;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }





    /**
     * obj must be non-null; each string field becomes "" when its key is absent.
     */
    public TourismRoute(JSONObject obj){
        title=obj.optString("title");
        maxCount=obj.optString("max");
        remarks=obj.optString("remarks");
        picName=obj.optString("picName");
        tourismRouteId=obj.optString("tourismRouteId");
        webLink=obj.optString("webLink");
        status=obj.optInt("status");
        regionName=obj.optString("regionName");
        price=obj.optString("price");

    }

    /**
     * Each array entry must be an object, since it goes to the constructor as optJSONObject
     * returns it.
     */
    public static List<TourismRoute>parseList(JSONArray array){
        List<TourismRoute> tourismRouteList=new ArrayList<TourismRoute>();
       for (int i=0;i<array.length();i++){
           tourismRouteList.add(new TourismRoute(array.optJSONObject(i)));
       }
        return  tourismRouteList;
    }


}

/*
 * Reads company entries (id, picture name and display name) from JSON. parseList turns a response
 * array into a list and drops every entry that is not an object.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyInfo extends EmptyModel{
    private String companyId;
    private  String picName;
    private String companyName;
    /**
     * Absent keys leave the fields as "" rather than null.
     */
    public CompanyInfo(JSONObject obj) {
         companyId=obj.optString("companyId");
         picName= obj.optString("picName");
         companyName= obj.optString("companyName");
    }
    public static List<CompanyInfo> parseList(JSONArray array){
        List<CompanyInfo>companyInfoList=new ArrayList<CompanyInfo>();
        // Reused across iterations; optJSONObject returns null for an entry that is not an object,
        // and the loop skips that entry, so the list can be shorter than the array.
        JSONObject obj=null;
        for (int i=0;i<array.length();i++){
            obj=array.optJSONObject(i);
            if(obj==null){
                continue;
            }
            companyInfoList.add(new CompanyInfo(obj));
        }
        return companyInfoList;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }



}

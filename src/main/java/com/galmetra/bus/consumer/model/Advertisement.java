/*
 * Wraps one startup-page ad record from a JSON object and carries an enabled flag that
 * AdvertiseManager reads to pick the active ad set. The constructor copies fields with optString
 * and optInt, so missing keys give "" or 0, and derives a local image file name from the image
 * URL. parseList turns a JSON array into a list in array order, logging and skipping entries that
 * are not objects.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galmetra.bus.consumer.util.Logger;

/**
 * 网络 广告 model
 */
public class Advertisement {

    // 默认广告状态：不可用
    private Boolean enabled = false;
    // 网络图片地址
    private String imageUrl;
    // 广告图片对应链接
    private String linkUrl;
    // 图片标题
    private String title;
    // 创建时间
    private String createTime;
    // 开始时间
    private String startDate;
    // 状态
    private int status;
    // 启动页Id
    private int pageId;
    // 图片文件
    private String imageFileName;
    /**
     * Not read from JSON; it stays null until setTag is called.
     */
    private String tag;

    public Advertisement(JSONObject obj) {
        imageUrl = obj.optString("STARTUP_PAGE_IMAGE");
        linkUrl = obj.optString("STARTUP_PAGE_LINK");
        title = obj.optString("STARTUP_PAGE_TITLE");
        createTime = obj.optString("CREATE_TIME");
        startDate = obj.optString("START_DATE");
        status = obj.optInt("STARTUP_PAGE_STATUS");
        pageId = obj.optInt("STARTUP_PAGE_ID");
        imageFileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Elements for which optJSONObject returns null (non-objects or JSON null) are logged and
     * skipped, so the result can be shorter than the array; an empty array gives an empty list.
     */
    public static List<Advertisement> parseList(JSONArray originList) {
        List<Advertisement> dataList = new ArrayList<>();
        for (int i = 0; i < originList.length(); i++) {
            JSONObject obj = originList.optJSONObject(i);
            if (obj == null) {
                Logger.error("Advertisement", "Station Item is null !!");
                continue;
            }
            Advertisement item = new Advertisement(obj);
            dataList.add(item);
        }
        return dataList;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }
}

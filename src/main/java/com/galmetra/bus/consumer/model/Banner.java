/*
 * Describes one carousel image, built either from an explicit id, file name and link or from a
 * JSON object. The JSON path reads bannerId, bannerImage, bannerLink and bannerTitle and derives
 * the file name as the text after the last slash of the image URL. The enabled flag starts false
 * and changes only through setEnabled.
 */
package com.galmetra.bus.consumer.model;

import org.json.JSONObject;

/**
 *  轮播图Model
 */
public class Banner {


    // 默认轮播图状态：不可用
    private Boolean enabled = false;
    // 网络图片地址
    private String imageUrl;
    // 图片文件名
    private String imageFileName;
    // 轮播图对应链接
    private String linkUrl;
    private String note;
    private String title;
    private String bannerId;

    /**
     * Leaves imageUrl, title and note null; the given name is stored directly as the file name
     * with no URL to derive it from.
     */
    public Banner(String bannerId, String name, String link) {
        this.bannerId = bannerId;
        imageFileName = name;
        linkUrl = link;
    }

    /**
     * note is not read from JSON and stays null here.
     */
    public Banner(JSONObject obj) {
        bannerId = obj.optString("bannerId");
        imageUrl = obj.optString("bannerImage");
        imageFileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
        linkUrl = obj.optString("bannerLink");
        title = obj.optString("bannerTitle");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }
}

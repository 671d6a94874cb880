/*
 * Holds a user's account data, notification settings, company details and home and work addresses.
 * It is either filled from a JSON object or left empty by the no-argument constructor. The JSON
 * constructor reads every field, using optString for strings and optInt for numbers, so missing
 * keys give "" or 0. Several numeric fields are boxed Integer: after the JSON constructor they are
 * never null, but after the no-argument constructor they are null, and unboxing them then throws a
 * NullPointerException. userSex is a primitive int and is 0 in both cases.
 */
package com.galmetra.bus.consumer.model;

import org.json.JSONObject;

/**
 * 用户信息 model
 *
 **/
public class UserInfo {
    // 用户名
    private String userName;
    // 用户密码
    private String password;
    // 组织Id
    private Integer orgId;
    /**
     * Read from the lower-case key "createdate", unlike the camel-case field name, so the server
     * key must match exactly.
     */
    private String createDate;
    // 登录名
    private String loginName;
    // 用户Id
    private String userId;
    // 是否免打扰
    private Integer isNotDisturb;
    // 是否推送
    private Integer isPush;
    // 是否提醒
    private Integer isRemind;
    // 免打扰时间段
    private String notDisturb;
    // 提醒时间
    private Integer remindTime;
    // 所在地区名称
    private String regionName;
    // 用户状态
    private Integer status;
    /**
     * Taken from the same JSON object as the profile fields, so one parse yields both the session
     * token and the user data.
     */
    private String accessToken;
    private String uuid;
    private String headImage;
    /**
     * Kept as text from optString, not as a number.
     */
    private String integral;
    private String companyName;
    private String companyPicName;
    private String companyMiniPicName;
    private int userSex;
    private String birthday;
    private String homeAddress;
    /**
     * One unparsed string; callers split out the coordinates themselves.
     */
    private String homeLatLon;
    private String workAddress;
    /**
     * Like homeLatLon, a single unparsed coordinate string.
     */
    private String workAddressLatLon;

    /**
     * Leaves every field at its Java default: strings and Integer fields null, userSex 0.
     */
    public UserInfo() {
    }

    public UserInfo(JSONObject obj) {
        accessToken = obj.optString("accessToken");
        userName = obj.optString("userName");
        password = obj.optString("password");
        // optInt returns a primitive int that is autoboxed into the Integer field, so orgId and
        // the other Integer fields become 0, never null, when the key is missing.
        orgId = obj.optInt("orgId");
        createDate = obj.optString("createdate");
        loginName = obj.optString("loginName");
        userId = obj.optString("userId");
        isNotDisturb = obj.optInt("isNotDisturb");
        isPush = obj.optInt("isPush");
        isRemind = obj.optInt("isRemind");
        notDisturb = obj.optString("notDisturb");
        remindTime = obj.optInt("remindTime");
        regionName = obj.optString("regionName");
        status = obj.optInt("status");
        uuid = obj.optString("uuid");
        headImage = obj.optString("headImage");
        integral = obj.optString("integral");
        companyName = obj.optString("companyName");
        companyPicName = obj.optString("companyPicName");
        companyMiniPicName = obj.optString("companyMiniPicName");
        // Primitive int, so 0 here means either missing, non-numeric or an explicit 0.
        userSex = obj.optInt("userSex");
        birthday = obj.optString("birthday");
        homeAddress = obj.optString("homeAddress");
        homeLatLon = obj.optString("homeLatLon");
        workAddress = obj.optString("workAddress");
        workAddressLatLon = obj.optString("workAddressLatLon");
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Can return null for an instance built with the no-argument constructor; assigning that
     * result to an int then throws a NullPointerException.
     */
    public Integer getOrgId() {
        return orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getIsNotDisturb() {
        return isNotDisturb;
    }

    public void setIsNotDisturb(Integer isNotDisturb) {
        this.isNotDisturb = isNotDisturb;
    }

    public Integer getIsPush() {
        return isPush;
    }

    public void setIsPush(Integer isPush) {
        this.isPush = isPush;
    }

    public String getNotDisturb() {
        return notDisturb;
    }

    public void setNotDisturb(String notDisturb) {
        this.notDisturb = notDisturb;
    }

    public Integer getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(Integer remindTime) {
        this.remindTime = remindTime;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    /**
     * Null unless set by the JSON constructor or setStatus; the code gives no meaning to its
     * values.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(Integer isRemind) {
        this.isRemind = isRemind;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyPicName() {
        return companyPicName;
    }

    public void setCompanyPicName(String companyPicName) {
        this.companyPicName = companyPicName;
    }

    public String getCompanyMiniPicName() {
        return companyMiniPicName;
    }

    public void setCompanyMiniPicName(String companyMiniPicName) {
        this.companyMiniPicName = companyMiniPicName;
    }

    /**
     * Returns 0 both for a fresh no-argument instance and for JSON without a numeric userSex.
     */
    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getHomeLatLon() {
        return homeLatLon;
    }

    public void setHomeLatLon(String homeLatLon) {
        this.homeLatLon = homeLatLon;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public String getWorkAddressLatLon() {
        return workAddressLatLon;
    }

    public void setWorkAddressLatLon(String workAddressLatLon) {
        this.workAddressLatLon = workAddressLatLon;
    }
}

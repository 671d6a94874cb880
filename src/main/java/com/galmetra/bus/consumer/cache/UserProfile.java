package com.galmetra.bus.consumer.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmetra.bus.consumer.util.PreferenceKeys;

/**
 * The signed-in user, held in memory for the whole process. The login, register and
 * find-password screens fill it after a successful login and also write the same values to the
 * "share_data" preferences, from which StartingPageActivity restores it on the next start.
 *
 * The slots are filled by the writers as follows: phone = accessToken, email = loginName,
 * address = userName, uid = uuid, nickname = avatar URL, realName = integral, role = sex,
 * gender = birthday, city/province = home/company address, birthday/occupation = "user_home_loc".
 * getHeadUrl, getNickName and getScore read the nickname, address and realName slots.
 */
public class UserProfile {

    private static final UserProfile instance = new UserProfile();

    /**
     * Preference keys written at login for this user; reset removes them all.
     */
    private static final String[] LOGIN_KEYS = {
            PreferenceKeys.IS_LOGIN, PreferenceKeys.ACCESS_TOKEN, PreferenceKeys.UID,
            PreferenceKeys.LOGIN_NAME, PreferenceKeys.USER_NAME, PreferenceKeys.USER_IMAGE,
            PreferenceKeys.INTEGRAL, PreferenceKeys.ENTER_SMALL_LOGO, PreferenceKeys.ENTER_BIG_LOGO,
            PreferenceKeys.COMPANY_NAME, PreferenceKeys.USER_SEX, PreferenceKeys.USER_BIRTH,
            PreferenceKeys.USER_HOME_ADDR, PreferenceKeys.USER_HOME_LOC,
            PreferenceKeys.USER_COMPANY_ADDR, "user_company_loc"};

    private boolean login;
    private String phone = "";
    private String email = "";
    private String address = "";
    private String uid = "";
    private String nickname = "";
    private String realName = "";
    private int role;
    private String gender = "";
    private String city = "";
    private String province = "";
    private String birthday = "";
    private String occupation = "";
    private String bigLogo = "";
    private String smallLogo = "";
    private String companyName = "";
    private String userName = "";

    private UserProfile() {
    }

    public static UserProfile getInstance() {
        return instance;
    }

    /**
     * Signs the user out on this device: every slot goes back to its empty value and the login
     * entries are removed from the preferences, so the next start does not restore them.
     */
    public synchronized void reset(Context context) {
        login = false;
        phone = "";
        email = "";
        address = "";
        uid = "";
        nickname = "";
        realName = "";
        role = 0;
        gender = "";
        city = "";
        province = "";
        birthday = "";
        occupation = "";
        bigLogo = "";
        smallLogo = "";
        companyName = "";
        userName = "";
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    PreferenceKeys.SHARE_DATA_NAME, Context.MODE_PRIVATE).edit();
            for (String key : LOGIN_KEYS) {
                editor.remove(key);
            }
            editor.commit();
        }
    }

    public boolean isLogin() {
        return login;
    }

    public boolean isLoggedIn() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    /** The access token (see the class comment). */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** The login name. */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** The user name shown on screen. */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** Same slot as getAddress. */
    public String getNickName() {
        return address;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** The avatar URL. */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** Same slot as getNickname. */
    public String getHeadUrl() {
        return nickname;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /** The integral (points), stored through setRealName. */
    public String getScore() {
        return realName;
    }

    /** The sex code. */
    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /** The birthday. */
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setBigLogo(String bigLogo) {
        this.bigLogo = bigLogo;
    }

    public String getSmallLogo() {
        return smallLogo;
    }

    public void setSmallLogo(String smallLogo) {
        this.smallLogo = smallLogo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /** Never filled by the current screens, so "". */
    public String getUserName() {
        return userName;
    }
}

package com.galmetra.bus.consumer.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmetra.bus.consumer.util.PreferenceKeys;

/**
 * The signed-in user, held in memory for the whole process. The login, register and
 * find-password screens fill it after a successful login and also write the same values to the
 * "share_data" preferences, from which StartingPageActivity restores it on the next start.
 *
 * displayName holds the preference "user_name" and uid the "uuid"; homeLocation and
 * companyLocation both hold "user_home_loc". getHeadUrl, getNickName and getScore read the
 * avatarUrl, displayName and integral slots.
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
    private String accessToken = "";
    private String loginName = "";
    private String displayName = "";
    private String uid = "";
    private String avatarUrl = "";
    private String integral = "";
    private int sex;
    private String birthDate = "";
    private String homeAddress = "";
    private String companyAddress = "";
    private String homeLocation = "";
    private String companyLocation = "";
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
        accessToken = "";
        loginName = "";
        displayName = "";
        uid = "";
        avatarUrl = "";
        integral = "";
        sex = 0;
        birthDate = "";
        homeAddress = "";
        companyAddress = "";
        homeLocation = "";
        companyLocation = "";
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
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The login name. */
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /** The user name shown on screen. */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** Same slot as getDisplayName. */
    public String getNickName() {
        return displayName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** The avatar URL. */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /** Same slot as getAvatarUrl. */
    public String getHeadUrl() {
        return avatarUrl;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    /** The integral (points), stored through setIntegral. */
    public String getScore() {
        return integral;
    }

    /** The sex code. */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /** The birthday. */
    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public void setHomeLocation(String homeLocation) {
        this.homeLocation = homeLocation;
    }

    public void setCompanyLocation(String companyLocation) {
        this.companyLocation = companyLocation;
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

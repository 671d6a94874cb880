/*
 * Holds the key strings for the app's SharedPreferences entries. It also holds SHARE_DATA_NAME,
 * which SharedPrefsUtils uses as the preferences file name rather than as a key. Each constant's
 * value, not its Java name, is what is stored on disk. Changing a value therefore makes previously
 * saved entries unreachable through that constant.
 */
package com.galmetra.bus.consumer.util;

public class PreferenceKeys {
	public static final String INFO_COUNT = "info_count";
	public static final String VERSION_CODE = "version_code";
	public static final String IS_OPEN = "is_open";
	/**
	 * The stored key is the exact text "buy_ticekt_open", so code must read this setting through
	 * the constant, not a retyped string.
	 */
	public static final String BUY_TICKET_OPEN = "buy_ticekt_open";
	public static final String USER_PRIVACY_MSG = "usr_privacy_msg";
	public static final String PAY_WAY = "pay_way";
	public static final String IS_COMMON_BUY = "is_common_buy";
	//是否在单子里面
	public static final String IS_IN_SHEET = "is_in_sheet";
	//开关
	public static final String LOAD_IMAGE = "load_image";
	public static final String ENTER_SMALL_LOGO = "enter_small_logo";
	public static final String ENTER_BIG_LOGO = "enter_big_logo";
	public static final String COMPANY_NAME = "company_name";
	//个人资料
	public static final String USER_SEX = "user_sex";
	public static final String USER_BIRTH = "user_birth";
	public static final String USER_HOME_ADDR = "user_home_addr";
	public static final String USER_HOME_LOC = "user_home_loc";

	public static final String USER_COMPANY_ADDR = "user_company_addr";
	/**
	 * This holds the same string as USER_HOME_LOC, so both constants read and write one shared
	 * entry.
	 */
	public static final String USER_HOME_LOCATION = "user_home_loc";

	public static final String NEW_USER_GUIDE = "new_user_guide";
	// 用户登录信息
	public static final String SHARE_DATA_NAME = "share_data";
	public static final String USER_ID = "user_id";
	public static final String IS_LOGIN = "is_login";
	public static final String USER_NAME = "user_name";
	/**
	 * Unlike the other keys, this value is camel case.
	 */
	public static final String ACCESS_TOKEN = "accessToken";

	public static final String LAST_LOCATION = "last_location";
	public static final String IS_FIRST_START = "is_first_start";
	/**
	 * Stored under "uid", which is a separate entry from USER_ID's "user_id".
	 */
	public static final String UID = "uid";
	/**
	 * The stored key text is "ligin_name", which differs from the constant's name.
	 */
	public static final String LOGIN_NAME = "ligin_name";
	public static final String USER_IMAGE = "user_image";
	public static final String LAST_UNCAUGHT_EXCEPTION = "last_uncaught_exception";
	// 城市信息
	public static final String CITY_CODE = "city_code";
	public static final String CITY_NAME = "city_name";
	public static final String ORIGINAL_CITY_CODE = "original_city_code";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String LAST_ANNOUNCEMENT = "last_announcement";

	public static final String ADVERTISEMENT_LIST = "advertisement_list";
	public static final String ADVERTISEMENT_ONE = "advertisement_one";
	public static final String ADVERTISEMENT_TWO = "advertisement_two";

	public static final String CURRENT_ADVERTISE = "current_advertise";
	public static final String CURRENT_ADVERTISE_DISPLAY = "current_advertise_display";

	public static final String LAST_REMIND_ID = "last_remind_id";
	public static final String HAS_NEW_INFO = "has_new_info";

	public static final String UPDATE_NUM = "update_num";

	public static final String INTEGRAL = "integral";//总积分
}

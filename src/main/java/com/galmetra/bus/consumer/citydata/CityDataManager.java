/*
 * A process-wide, lazily created singleton that front-ends CityDbHelper for the city screens. Each
 * data method creates the helper on first use, so no setup call is required. The full and popular
 * city lists are kept in memory after their first non-empty load, while recent cities, lookups by
 * code and recent-time updates go to the database on every call. It also carries a deprecated
 * string value and key/value map that live as long as the instance.
 */
package com.galmetra.bus.consumer.citydata;

import android.content.Context;

import com.galmetra.bus.consumer.model.PageQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityDataManager {

	private static CityDataManager instance;
	private Map<String, String> extras = new HashMap<String, String>();

	private CityDataManager() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static CityDataManager getInstance() {
		if (instance == null) {
			instance = new CityDataManager();
		}
		return instance;
	}

	/**
	 * Shared by every data method; each one creates it if it is still null.
	 */
	private CityDbHelper dbHelper;

	/**
	 * 准备好数据库
	 * 
	 * @param context
	 */
	public void prepareDatabase(Context context) {
		if (dbHelper == null)
			dbHelper = new CityDbHelper();
		dbHelper.prepareDatabase(context);
	}

	/**
	 * Kept only while it holds at least one city, because getAllCities reloads whenever this is
	 * null or empty.
	 */
	private List<PageQuery> cachedAllCities;

	/**
	 * 取得所有城市
	 * 
	 * @param context
	 * @return
	 */
	public List<PageQuery> getAllCities(Context context) {
		// An empty list, such as the one the helper returns after a failed query, is not treated
		// as a hit, so the next call queries the database again.
		if (cachedAllCities != null && cachedAllCities.size() > 0)
			return cachedAllCities;
		if (dbHelper == null)
			dbHelper = new CityDbHelper();
		cachedAllCities = dbHelper.getAllCities(context);
		return cachedAllCities;
	}

	/**
	 * Follows the same non-empty rule as cachedAllCities.
	 */
	private List<PageQuery> cachedPopularCities;

	/**
	 * 取得热门城市
	 * 
	 * @param context
	 * @return
	 */
	public List<PageQuery> getPopularCities(Context context) {
		if (cachedPopularCities != null && cachedPopularCities.size() > 0)
			return cachedPopularCities;
		// 否则如果没有就创建一个新的ChinaCityDBHelper去缓存城市
		if (dbHelper == null)
			dbHelper = new CityDbHelper();
		cachedPopularCities = dbHelper.getPopularCities(context);
		return cachedPopularCities;
	}

	/**
	 * 取得最近城市
	 * 
	 * @param context
	 * @return
	 */
	public List<PageQuery> getRecentCities(Context context) {
		// Not cached, because updateRecentTime changes which rows come back and in what order.
		if (dbHelper == null)
			dbHelper = new CityDbHelper();
		return dbHelper.getRecentCities(context);
	}

	// 直辖市编码
	private static final int SHANGHAI_CODE = 310000000;
	private static final int CHONGQING_CODE = 500000000;
	private static final int BEIJING_CODE = 110000000;
	private static final int TIANJIN_CODE = 120000000;
	private static final int TAIWAN_CODE = 710000000;
	private static final int HONGKONG_CODE = 810000000;

	/**
	 * 取得全名
	 * 
	 * @param context
	 * @param city
	 * @return
	 */
	public String getFullName(Context context, PageQuery city) {
		String result;
		// CityDbHelper stores parent_region_id in currentPage, so this is the id of the city's
		// parent region.
		int provinceCode = city.getCurrentPage();
		// For these six parent codes only the city's own name is returned. For any other parent,
		// the parent's region_name is put in front of it.
		if (provinceCode == SHANGHAI_CODE || provinceCode == BEIJING_CODE
		        || provinceCode == TIANJIN_CODE
		        || provinceCode == CHONGQING_CODE
		        || provinceCode == HONGKONG_CODE
		        || provinceCode == TAIWAN_CODE) {
			result = city.getSearchText();
		} else {
			if (dbHelper == null)
				dbHelper = new CityDbHelper();
			// getProvinceName returns an empty string when no row has this id, which leaves just
			// the city name.
			result = dbHelper.getProvinceName(context, city.getCurrentPage())
			        + city.getSearchText();
		}
		return result;
	}

	/**
	 * 根据城市code取得城市
	 * 
	 * @param context
	 * @param cityCode
	 * @return
	 */
	public PageQuery getCityByCode(Context context, int cityCode) {
		if (dbHelper == null)
			dbHelper = new CityDbHelper();
		return dbHelper.getCityByCode(context, cityCode);
	}
	
	/**
	 * 根据城市code更新城市最近请求时间
	 * 
	 * @param context
	 * @param cityCode
	 */
	public void updateRecentTime(Context context, int cityCode) {
		if (dbHelper == null)
			dbHelper = new CityDbHelper();
		 // Stamps the current time on the row, which moves it to the front of getRecentCities.
		 dbHelper.updateRecentTime(context, cityCode);
	}
	
	/**
	 * 选择城市后, 一个标志
	 */
	private String value;

	/**
	 * The deprecated members keep their values in the singleton for the life of the process, so
	 * one screen can set a value that another screen reads.
	 */
	@Deprecated
	public void setValue(String i) {
		this.value = i;
	}

	@Deprecated
	public String getValue() {
		return value;
	}


	@Deprecated
	public void putExtra(String k, String v) {
		// A second put with the same key replaces the earlier value.
		this.extras.put(k, v);
	}


	@Deprecated
	public String getExtra(String key) {
		return extras.get(key);
	}
	
}

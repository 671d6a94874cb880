/*
 * Holds one route as read from JSON, with prices and flags kept as the raw strings or ints the
 * server sends. The constructor copies each key and splits "locations" into a list of names.
 * parseList builds a list from an array, logging and skipping entries that are not objects. No
 * field is derived from another.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galmetra.bus.consumer.util.Logger;

public class RouteInfo {
	private  String  routeName;
	private  int routeId;
	private  int locationId;
	/**
	 * Prices stay strings, so formatting and arithmetic are left to callers.
	 */
	private String ticketPrice;
	private  int routeType;
	/**
	 * Kept as the raw string value; it is not converted to a boolean.
	 */
	private String isMonthlyTicket;
	private String oldPrice;
	private String classesList;
    private String locationName;
	/**
	 * Fixed-size list from Arrays.asList: add or remove calls throw UnsupportedOperationException,
	 * so replace the list through setLocations instead.
	 */
	private List<String> locations;
	private String aboutTime;
	private String aboutDistance;
	/**
	 * Read with optInt, so an absent key gives 0.
	 */
	private  int  isCompanyRoute;
	private int couponShow;
	private  String companyPrice;
	public RouteInfo(JSONObject obj) {
		this.routeName=obj.optString("routeName");
		this.routeId=obj.optInt("routeId");
		this.locationId=obj.optInt("locationId");
		this.ticketPrice=obj.optString("ticketPrice");
		this.routeType=obj.optInt("routeType");
		this.oldPrice=obj.optString("oldPrice");
		this.isMonthlyTicket=obj.optString("isMonthlyTicket");
		this.classesList=obj.optString("classesList");
        this.locationName=obj.optString("locationName");
		// "A,B,C" becomes [A, B, C]. An absent key gives "", which split turns into a one-element
		// list holding "". String.split drops trailing empty items, so "A,B," gives [A, B].
		this.locations= Arrays.asList(obj.optString("locations").split(","));
		this.aboutTime=obj.optString("aboutTime");
		this.aboutDistance=obj.optString("aboutDistance");
		this.isCompanyRoute=obj.optInt("isCompanyRoute");
		this.couponShow=obj.optInt("couponShow");
		this.companyPrice=obj.optString("companyPrice");
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getTicketPrice() {
		return ticketPrice;
	}

	public void setTicketPrice(String ticketPrice) {
		this.ticketPrice = ticketPrice;
	}

	public List<String> getLocations() {
		return locations;
	}

	public void setLocations(List<String> locations) {
		this.locations = locations;
	}

	public int getRouteId() {
		return routeId;
	}

	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }
	public int getRouteType() {
		return routeType;
	}

	public void setRouteType(int routeType) {
		this.routeType = routeType;
	}

    public String getIsMonthlyTicket() {
        return isMonthlyTicket;
    }

    public void setIsMonthlyTicket(String isMonthlyTicket) {
        this.isMonthlyTicket = isMonthlyTicket;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

	public String getClassesList() {
		return classesList;
	}

	public void setClassesList(String classesList) {
		this.classesList = classesList;
	}

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

	public String getAboutTime() {
		return aboutTime;
	}

	public void setAboutTime(String aboutTime) {
		this.aboutTime = aboutTime;
	}

	public String getAboutDistance() {
		return aboutDistance;
	}

	public void setAboutDistance(String aboutDistance) {
		this.aboutDistance = aboutDistance;
	}

	/**
	 * Non-object entries are logged and skipped, so the result can be shorter than the array;
	 * order of the rest is kept.
	 */
	public static List<RouteInfo> parseList(JSONArray array) {
		List<RouteInfo> stationList = new ArrayList<RouteInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj == null) {
				Logger.error("StationItem", "Station Item is null !!");
				continue;
			}
			stationList.add(new RouteInfo(obj));
		}
		return stationList;
	}

	public int getIsCompanyRoute() {
		return isCompanyRoute;
	}

	public void setIsCompanyRoute(int isCompanyRoute) {
		this.isCompanyRoute = isCompanyRoute;
	}

	public int getCouponShow() {
		return couponShow;
	}

	public void setCouponShow(int couponShow) {
		this.couponShow = couponShow;
	}

	public String getCompanyPrice() {
		return companyPrice;
	}

	public void setCompanyPrice(String companyPrice) {
		this.companyPrice = companyPrice;
	}
}

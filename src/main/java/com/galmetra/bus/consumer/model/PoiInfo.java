/*
 * Holds a place read from JSON (name, address, city, district) together with coordinates taken
 * from a nested "location" object. The constructor copies the strings and then parses the location
 * text into longitude and latitude. parseList maps a JSON array to a list of these in index order.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiInfo {
	/**
	 * Stays null when the location text cannot be parsed, which separates "no coordinates" from a
	 * real 0.0.
	 */
	private Double longitude;
	private Double latitude;
	private String name;
	private String location;
	private String address;
	private String city;
	private String district;

	public PoiInfo(JSONObject obj) {
		name = obj.optString("name");
		// optString returns a nested object as its JSON text, e.g. {"lng":121.47,"lat":31.23},
		// which parseCoordinates parses again.
		location = obj.optString("location");
		address = obj.optString("address");
		city = obj.optString("city");
		district = obj.optString("district");
		this.parseCoordinates(location);
	}

	/**
	 * Given {"lng":121.47,"lat":31.23} this sets longitude 121.47 and latitude 31.23. A missing
	 * lng or lat gives NaN. Text that is not a JSON object, such as "" when the key is absent, is
	 * caught and leaves both fields null.
	 */
	private void parseCoordinates(String location) {
		JSONObject gpsObj = null;
		try {
			gpsObj = new JSONObject(location);
			longitude = gpsObj.optDouble("lng");
			latitude = gpsObj.optDouble("lat");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves every field null for callers that fill it through the setters.
	 */
	public PoiInfo() {

	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public static List<PoiInfo> parseList(JSONArray array) {
		List<PoiInfo> shiftList = new ArrayList<PoiInfo>();
		for (int i = 0; i < array.length(); i++) {
			shiftList.add(new PoiInfo(array.optJSONObject(i)));
		}
		return shiftList;
	}
}

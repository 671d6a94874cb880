/*
 * Turns one route station entry from JSON into route and location ids, text for price, duration,
 * distance and image, and a list of location names split from a comma-joined string. parseList
 * maps a JSON array to these objects in order; elements that are not JSON objects are logged and
 * skipped.
 */
package com.galmetra.bus.consumer.model;

import com.galmetra.bus.consumer.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteStation {

    private String routeName;
    private int routeId;
    private int locationId;

    /**
     * Price, duration and distance are kept as the server's text here, not parsed into numbers.
     */
    private String ticketPrice;
    private String classesList;
    private String locationName;
    private List<String> locations;
    private String aboutTime;
    private String aboutDistance;
    /**
     * The constructor reads no key for note or memo, so parsed objects hold null in both until
     * setNote or setMemo is called.
     */
    private String note;
    private String memo;
    private String backPic;
    private String oldPrice;

    public RouteStation(JSONObject object) {
        this.routeName = object.optString("routeName");
        this.routeId = object.optInt("routeId");
        // routeId and locationId are 0 when absent, since optInt returns 0 for missing or
        // unreadable values.
        this.locationId = object.optInt("locationId");
        this.ticketPrice = object.optString("ticketPrice");
        this.classesList = object.optString("classesList");
        this.locationName = object.optString("locationName");
        // Split on commas into a fixed-size list backed by the array. An absent key gives a
        // one-element list holding an empty string, and "A,B" gives [A, B].
        this.locations = Arrays.asList(object.optString("locations").split(","));
        this.aboutTime = object.optString("aboutTime");
        this.aboutDistance = object.optString("aboutDistance");
        this.backPic = object.optString("backPic");
        this.oldPrice = object.optString("oldPrice");
    }

    /**
     * The array must not be null. A null element from optJSONObject is logged and dropped, so the
     * list may be shorter than the array.
     */
    public static List<RouteStation> parseList(JSONArray array) {
        List<RouteStation> list = new ArrayList<RouteStation>();
        for (int index = 0; index < array.length(); index++) {
            JSONObject object = array.optJSONObject(index);
            if (object != null) {
                list.add(new RouteStation(object));
            } else {
                Logger.error("StationItem", "Station Item is null !!");
            }

        }
        return list;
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

    /**
     * Returns the field itself, so callers share the fixed-size list built in the constructor.
     */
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getBackPic() {
        return backPic;
    }

    public void setBackPic(String backPic) {
        this.backPic = backPic;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }
}

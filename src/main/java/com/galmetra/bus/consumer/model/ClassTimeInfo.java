/*
 * Holds one location with its arrival time, name, coordinates, description, picture and gps type,
 * read from a JSON object and passed between Android components as a Parcelable. parseList turns a
 * JSON array into a list of these. TicketInfo builds its list of locations with parseList and
 * restores it through CREATOR. The checked flag is not part of the JSON and is carried only
 * through the parcel.
 */
package com.galmetra.bus.consumer.model;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassTimeInfo extends ParcelableBaseModel {
    private String arrivalTime;
    private String locationName;
    /**
     * Coordinates are kept as the raw strings from the JSON, so callers must parse them before
     * doing any arithmetic.
     */
    private String longitude;
    private String latitude;
    private String locationDescription;
    private String locationPositionPic;
    private String gpsType;
    /**
     * Starts as "" so an object made with the no-argument constructor returns a non-null id.
     */
    private String locationId="";
    /**
     * Selection flag kept for the caller; the JSON constructor leaves it false.
     */
    private boolean checked=false;


    public ClassTimeInfo(){}

    /**
     * item must be non-null; each key absent from it yields "" rather than null, and checked keeps
     * its default false.
     */
    public ClassTimeInfo(JSONObject item) {
        arrivalTime = item.optString("arrivalTime");
        locationName = item.optString("locationName");
        longitude = item.optString("longitude");
        latitude = item.optString("latitude");
        locationDescription = item.optString("locationDescription");
        locationPositionPic = item.optString("locationPositionPic");
        locationId = item.optString("locationId");
        gpsType= item.optString("gpsType");
    }

    public String getGpsType() {
        return gpsType;
    }

    public void setGpsType(String gpsType) {
        this.gpsType = gpsType;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }

    public String getLocationPositionPic() {
        return locationPositionPic;
    }

    public void setLocationPositionPic(String locationPositionPic) {
        this.locationPositionPic = locationPositionPic;
    }

    /**
     * Builds one entry per array index, in order; every entry must be an object, since
     * optJSONObject hands a non-object entry to the constructor as null.
     */
    public static ArrayList<ClassTimeInfo> parseList(JSONArray array) {
        ArrayList<ClassTimeInfo> itemList = new ArrayList<ClassTimeInfo>();
        for(int i = 0; i < array.length(); i++) {
            itemList.add(new ClassTimeInfo(array.optJSONObject(i)));
        }
        return itemList;
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Writes the nine fields in a fixed order that the Parcel constructor reads back one for one,
     * so a new field must go at the same position in both; checked is stored as byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.arrivalTime);
        dest.writeString(this.locationName);
        dest.writeString(this.longitude);
        dest.writeString(this.latitude);
        dest.writeString(this.locationDescription);
        dest.writeString(this.locationPositionPic);
        dest.writeString(this.locationId);
        dest.writeString(this.gpsType);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);

    }

    /**
     * Reads in exactly the order writeToParcel wrote; any byte other than 0 restores checked as
     * true.
     */
    protected ClassTimeInfo(Parcel in) {
        this.arrivalTime = in.readString();
        this.locationName = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.locationDescription = in.readString();
        this.locationPositionPic = in.readString();
        this.locationId=in.readString();
        this.gpsType=in.readString();
        this.checked = in.readByte() !=0;
    }

    /**
     * Android looks up this static field to rebuild instances; TicketInfo passes it to
     * createTypedArrayList.
     */
    public static final Creator<ClassTimeInfo> CREATOR = new Creator<ClassTimeInfo>() {
        public ClassTimeInfo createFromParcel(Parcel source) {
            return new ClassTimeInfo(source);
        }

        public ClassTimeInfo[] newArray(int size) {
            return new ClassTimeInfo[size];
        }
    };
}

/*
 * Represents one ticket read from a JSON record with mostly upper-case keys, together with the
 * list of timed locations on its route. The constructor copies each key. When "routeMassage" is a
 * JSON array, the constructor also turns it into ClassTimeInfo objects through
 * ClassTimeInfo.parseList. Instances travel between screens as Parcelables: writeToParcel and the
 * Parcel constructor move the fields, the ClassTimeInfo list and routeMessageList in one shared
 * order. A second set of getters returns the same fields under other names.
 */
package com.galmetra.bus.consumer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketInfo implements Parcelable {
    private String routeName;
    private String classesTime;
    private String ticketPrice;
    private String busPlate;
    private String sendTime;
    private String ticketNumber;
    private String ticketId;
    /**
     * Status codes here are kept as the raw ints; an absent key gives 0.
     */
    private  int refundStatus;
    private String couponsType;
    private  int shiftId;
    /**
     * Held as a string here, while RouteInfo keeps routeId as an int.
     */
    private String routeId;
    private  int commentStatus;
    private String ticketType;
    private String unusedMonthTime;
    private String routeMessage;
    private String createTime;
    private String aboutTime;
    private String aboutDistance;
    private int couponsUseType;
    private int routeType;
    private  int ticketOut;
    private String changeTime;
    /**
     * Changed by setStatus as well as by setLocationId.
     */
    private String locationId;
    private String locationName;
    private int monthlyTicket;
    //ClassTimeInfo list
    private ArrayList<ClassTimeInfo> classTimeInfos;
    /**
     * Not read from JSON; it is filled through setRouteMessageList or the Parcel constructor, and
     * otherwise stays null.
     */
    private  List<String> routeMessageList;

    /**
     * Keys are upper case except "notUseMonTs" and "routeMassage"; every absent key yields "" for
     * strings and 0 for ints.
     */
    public TicketInfo(JSONObject obj) {
        routeName = obj.optString("ROUTENAME");
        classesTime = obj.optString("CLASSESTIME");
        ticketPrice = obj.optString("TICKETPRICE");
        busPlate = obj.optString("BUSPLATE");
        sendTime = obj.optString("SENDTIME");
        ticketNumber = obj.optString("TICKETNUMBER");
        ticketId=obj.optString("TICKETID");
        refundStatus=obj.optInt("REFUNDSTATUS");
        couponsType=obj.optString("COUPONSTYPE");
        shiftId=obj.optInt("SHIFTID");
        routeId=obj.optString("ROUTEID");
        commentStatus=obj.optInt("COMMENTSTATUS");
        ticketType =obj.optString("TICKETTYPE");
        unusedMonthTime=obj.optString("notUseMonTs");
        // The same key is read twice: here as text and below as an array. When the value is an
        // array, this string holds its JSON text.
        routeMessage=obj.optString("routeMassage");
        createTime=obj.optString("CREATETIME");
        aboutTime=obj.optString("ABOUTTIME");
        aboutDistance =obj.optString("ABOUTDISTANCE");
        couponsUseType=obj.optInt("COUPONSUSETYPE");
        routeType=obj.optInt("ROUTETYPE");
        ticketOut=obj.optInt("TICKETOUT");
        changeTime=obj.optString("CHANGETIME");
        monthlyTicket=obj.optInt("ISMONTHLYTICKET");
        locationId=obj.optString("LOCATIONID");
        locationName=obj.optString("LOCATIONNAME");
        // getJSONArray throws when the key is absent or not an array. The catch then leaves
        // classTimeInfos null, so callers of getClassTimeInfos or getStationList must handle null.
        JSONArray routeMesJsonArray= null;
        try {
            routeMesJsonArray = obj.getJSONArray("routeMassage");
            classTimeInfos= ClassTimeInfo.parseList(routeMesJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Names used by the ticket lists (SheetTicketFragment, MyBusListFragment). getPayWay and
    // getBusType are the route type (4 = enterprise bus, sent on as isCompany); setStatus takes
    // the new boarding station id that the detail page posts in a TextEvent.
    public ArrayList<ClassTimeInfo> getStationList() { return classTimeInfos; }
    public String getTotalTime() { return aboutTime; }
    public String getTotalDistance() { return aboutDistance; }
    public String getBuyTime() { return createTime; }
    public String getTakeBusTime() { return sendTime; }
    public String getClassTime() { return classesTime; }
    public String getPlateNum() { return busPlate; }
    public String getTicketNum() { return ticketNumber; }
    public String getBuyType() { return couponsType; }
    public int getCouponsCommon() { return couponsUseType; }
    public int getMonthTicketly() { return monthlyTicket; }
    public int getPayWay() { return routeType; }
    public int getBusType() { return routeType; }
    public void setStatus(String locationId) { this.locationId = locationId; }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public  ArrayList<ClassTimeInfo> getClassTimeInfos() {
        return classTimeInfos;
    }

    public void setClassTimeInfos( ArrayList<ClassTimeInfo> classTimeInfos) {
        this.classTimeInfos = classTimeInfos;
    }

    public String getUnusedMonthTime() {
        return unusedMonthTime;
    }

    public void setUnusedMonthTime(String unusedMonthTime) {
        this.unusedMonthTime = unusedMonthTime;
    }

    public String getClassesTime() {
        return classesTime;
    }

    public void setClassesTime(String classesTime) {
        this.classesTime = classesTime;
    }

    public String getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(String ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public String getBusPlate() {
        return busPlate;
    }

    public void setBusPlate(String busPlate) {
        this.busPlate = busPlate;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public String getCouponsType() {
        return couponsType;
    }

    public void setCouponsType(String couponsType) {
        this.couponsType = couponsType;
    }

    public List<String> getRouteMessageList() {
        return routeMessageList;
    }

    public void setRouteMessageList(List<String> routeMessageList) {
        this.routeMessageList = routeMessageList;
    }
	
	public int getShiftId() {
		return shiftId;
	}

	public void setShiftId(int shiftId) {
		this.shiftId = shiftId;
	}

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

	public int getCommentStatus() {
		return commentStatus;
	}

	public void setCommentStatus(int commentStatus) {
		this.commentStatus = commentStatus;
	}

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public String getRouteMessage() {
        return routeMessage;
    }

    public void setRouteMessage(String routeMessage) {
        this.routeMessage = routeMessage;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public int getCouponsUseType() {
        return couponsUseType;
    }

    public void setCouponsUseType(int couponsUseType) {
        this.couponsUseType = couponsUseType;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public int getTicketOut() {
        return ticketOut;
    }

    public void setTicketOut(int ticketOut) {
        this.ticketOut = ticketOut;
    }

    public String getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

    public int getMonthlyTicket() {
        return monthlyTicket;
    }

    public void setMonthlyTicket(int monthlyTicket) {
        this.monthlyTicket = monthlyTicket;
    }

    /**
     * One TicketInfo per index, in order; every entry must be an object, because optJSONObject
     * passes non-objects on as null.
     */
    public static List<TicketInfo> parseList(JSONArray array) {
        List<TicketInfo> itemList = new ArrayList<TicketInfo>();
        for(int i = 0; i < array.length(); i++) {
            itemList.add(new TicketInfo(array.optJSONObject(i)));
        }
        return itemList;
    }


    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * The order here differs from the field declarations (shiftId first, routeName fifth) and is
     * exactly what the Parcel constructor reads. A new field must be placed at the same position
     * in both, or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.shiftId);
        dest.writeString(this.classesTime);
        dest.writeString(this.ticketPrice);
        dest.writeString(this.busPlate);
        dest.writeString(this.sendTime);
        dest.writeString(this.routeName);
        dest.writeString(this.ticketNumber);
        dest.writeString(this.ticketId);
        dest.writeString(this.routeId);
        dest.writeInt(this.refundStatus);
        dest.writeString(this.couponsType);
        // Writes each ClassTimeInfo through its own writeToParcel. A null list is written as a
        // marker that createTypedArrayList reads back as null.
        dest.writeTypedList(classTimeInfos);
        // A null string list is likewise read back as null by createStringArrayList.
        dest.writeStringList(this.routeMessageList);
        dest.writeInt(this.commentStatus);
        dest.writeString(this.ticketType);
        dest.writeString(this.unusedMonthTime);
        dest.writeString(this.routeMessage);
        dest.writeString(this.createTime);
        dest.writeString(this.aboutTime);
        dest.writeString(this.aboutDistance);
        dest.writeInt(this.couponsUseType);
        dest.writeInt(this.routeType);
        dest.writeInt(this.ticketOut);
        dest.writeString(this.changeTime);
        dest.writeString(this.locationId);
        dest.writeString(this.locationName);
        dest.writeInt(this.monthlyTicket);
    }

    /**
     * Mirrors writeToParcel field for field; reading one value out of order would shift every
     * value after it.
     */
    protected TicketInfo(Parcel in) {
        this.shiftId = in.readInt();
        this.classesTime = in.readString();
        this.ticketPrice = in.readString();
        this.busPlate = in.readString();
        this.sendTime = in.readString();
        this.routeName = in.readString();
        this.ticketNumber = in.readString();
        this.ticketId = in.readString();
        this.routeId = in.readString();
        this.refundStatus = in.readInt();
        this.couponsType = in.readString();
        // Uses ClassTimeInfo.CREATOR to rebuild each location in the list.
        this.classTimeInfos=in.createTypedArrayList(ClassTimeInfo.CREATOR);
        this.routeMessageList=in.createStringArrayList();
        this.commentStatus = in.readInt();
        this.ticketType = in.readString();
        this.unusedMonthTime = in.readString();
        this.routeMessage = in.readString();
        this.createTime = in.readString();
        this.aboutTime = in.readString();
        this.aboutDistance = in.readString();
        this.couponsUseType = in.readInt();
        this.routeType = in.readInt();
        this.ticketOut = in.readInt();
        this.changeTime = in.readString();
        this.locationId = in.readString();
        this.locationName = in.readString();
        this.monthlyTicket=in.readInt();
    }

    /**
     * Static field Android uses to rebuild TicketInfo from a Parcel, for example when a ticket is
     * passed as an Intent extra.
     */
    public static final Creator<TicketInfo> CREATOR = new Creator<TicketInfo>() {
        public TicketInfo createFromParcel(Parcel source) {
            return new TicketInfo(source);
        }

        public TicketInfo[] newArray(int size) {
            return new TicketInfo[size];
        }
    };
}

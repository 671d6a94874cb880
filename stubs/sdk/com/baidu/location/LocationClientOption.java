// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (not served by
// any registry): how a LocationClient locates (coordinate type, repeat interval, address wanted).
package com.baidu.location;

public class LocationClientOption {

    private boolean openGps;
    private String coorType = "gcj02";
    private int scanSpan;
    private boolean needAddress;

    public LocationClientOption() {
    }

    LocationClientOption(LocationClientOption other) {
        this.openGps = other.openGps;
        this.coorType = other.coorType;
        this.scanSpan = other.scanSpan;
        this.needAddress = other.needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setCoorType(String coorType) {
        if (coorType != null) {
            this.coorType = coorType.toLowerCase();
        }
    }

    public String getCoorType() {
        return coorType;
    }

    /** Below 1000 ms a started client locates once; otherwise it repeats at this interval. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }
}

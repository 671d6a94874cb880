// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (not served by any
// registry): one position fix; the address parts are present only when the client asked for them.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String city;
    private final String cityCode;
    private final String addrStr;

    BDLocation(double latitude, double longitude, String city, String cityCode, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddrStr() {
        return addrStr;
    }
}

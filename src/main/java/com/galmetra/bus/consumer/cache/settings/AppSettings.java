package com.galmetra.bus.consumer.cache.settings;

/**
 * Process-wide settings of the current session: the chosen city (channel = city name, app key =
 * city code) and the last located position. The main screen fills them from the city picker and
 * the location client; the search screens read them. They live only in memory; the main screen
 * also writes city and position to the preferences itself.
 */
public class AppSettings {

    private static final AppSettings instance = new AppSettings();

    private String channel;
    private String appKey;
    private Double latitude;
    private Double longitude;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /** The current city name, or null before any city was chosen or located. */
    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /** The current city code. */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /** Null until a position was located. */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}

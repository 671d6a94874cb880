// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings (not served by any registry):
// which gestures and controls a map offers.
package com.baidu.mapapi.map;

public final class UiSettings {

    private volatile boolean overlookingGesturesEnabled = true;
    private volatile boolean compassEnabled = true;

    UiSettings() {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }

    public boolean isOverlookingGesturesEnabled() {
        return overlookingGesturesEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}

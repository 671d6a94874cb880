// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay (not served by any registry):
// something a BaiduMap holds (marker, polyline, text) until it is removed or the map is cleared.
package com.baidu.mapapi.map;

public abstract class Overlay {

    BaiduMap map;
    int zIndex;
    private volatile boolean removed;

    Overlay() {
    }

    public int getZIndex() {
        return zIndex;
    }

    public void remove() {
        removed = true;
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    public boolean isRemoved() {
        return removed;
    }
}

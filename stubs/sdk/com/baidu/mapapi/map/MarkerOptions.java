// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MarkerOptions (not served by any
// registry): describes a Marker; position and icon are required.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * createOverlay only copies the settings into a Marker, and many SDK options, such as title or
 * alpha, have no setter here.
 */
public final class MarkerOptions extends OverlayOptions {

    private LatLng position;
    private BitmapDescriptor icon;
    private int zIndex;
    private boolean draggable;
    private boolean flat;
    private float anchorX = 0.5f;
    private float anchorY = 1.0f;
    private float rotate;

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("marker's position can not be null");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        if (icon == null) {
            throw new IllegalArgumentException("marker's icon can not be null");
        }
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        if (anchorX >= 0 && anchorX <= 1 && anchorY >= 0 && anchorY <= 1) {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
        return this;
    }

    public MarkerOptions rotate(float rotate) {
        // Kept in [0, 360), as the SDK does.
        this.rotate = ((rotate % 360f) + 360f) % 360f;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (position == null) {
            throw new IllegalStateException("when you add marker, you must set the position");
        }
        if (icon == null) {
            throw new IllegalStateException("when you add marker, you must set the icon");
        }
        Marker marker = new Marker(position, rotate);
        marker.icon = icon;
        marker.zIndex = zIndex;
        marker.draggable = draggable;
        marker.flat = flat;
        marker.anchorX = anchorX;
        marker.anchorY = anchorY;
        return marker;
    }
}

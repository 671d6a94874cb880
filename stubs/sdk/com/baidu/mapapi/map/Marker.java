// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker (not served by any registry): an
// icon placed at a point on a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * setPosition and setRotate only store values and redraw nothing, unlike the SDK, which moves the
 * shown marker.
 */
public final class Marker extends Overlay {

    private volatile LatLng position;
    private volatile float rotate;
    BitmapDescriptor icon;
    boolean draggable;
    boolean flat;
    float anchorX;
    float anchorY;

    Marker(LatLng position, float rotate) {
        this.position = position;
        this.rotate = rotate;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("position can not be null");
        }
        this.position = position;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isFlat() {
        return flat;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }
}

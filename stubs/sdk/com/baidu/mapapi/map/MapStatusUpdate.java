// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate (not served by any
// registry): a change to apply to a map's status, made by MapStatusUpdateFactory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    private final MapStatus status;
    private final LatLng target;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;

    MapStatusUpdate(MapStatus status, LatLng target, LatLngBounds bounds, int width, int height) {
        this.status = status;
        this.target = target;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    /**
     * The status after this update, from the current status and the map's size in pixels (used
     * when the update fits bounds without a size of its own).
     */
    MapStatus applyTo(MapStatus current, int mapWidth, int mapHeight) {
        if (status != null) {
            return status;
        }
        if (target != null) {
            return new MapStatus(target, current.zoom);
        }
        int w = width > 0 ? width : mapWidth;
        int h = height > 0 ? height : mapHeight;
        return new MapStatus(bounds.getCenter(), fitZoom(bounds, w, h));
    }

    /**
     * The largest zoom at which the bounds fit in w x h pixels: at zoom z one pixel spans
     * 360 / (256 * 2^(z - 1)) degrees of longitude (Baidu levels sit one above the usual web tiles).
     */
    static float fitZoom(LatLngBounds bounds, int w, int h) {
        int width = w > 0 ? w : 1080;
        int height = h > 0 ? h : 1920;
        double lngSpan = Math.abs(bounds.northeast.longitude - bounds.southwest.longitude);
        double latSpan = Math.abs(bounds.northeast.latitude - bounds.southwest.latitude);
        double zoom = MapStatus.MAX_ZOOM;
        if (lngSpan > 0) {
            zoom = Math.min(zoom, 1 + log2(360.0 * width / (256.0 * lngSpan)));
        }
        if (latSpan > 0) {
            zoom = Math.min(zoom, 1 + log2(180.0 * height / (256.0 * latSpan)));
        }
        return (float) Math.floor(zoom);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}

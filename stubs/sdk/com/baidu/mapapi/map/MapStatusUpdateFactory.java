// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdateFactory (not served by
// any registry): builds the status changes a BaiduMap applies.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return status == null ? null : new MapStatusUpdate(status, null, null, 0, 0);
    }

    /** Moves the centre, keeping the zoom. */
    public static MapStatusUpdate newLatLng(LatLng target) {
        return target == null ? null : new MapStatusUpdate(null, target, null, 0, 0);
    }

    /** Centres on the bounds at the largest zoom that shows them in the map view. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return bounds == null ? null : new MapStatusUpdate(null, null, bounds, 0, 0);
    }

    /** Centres on the bounds at the largest zoom that shows them in width x height pixels. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        return bounds == null ? null : new MapStatusUpdate(null, null, bounds, width, height);
    }
}

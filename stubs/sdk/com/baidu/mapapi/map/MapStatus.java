// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatus (not served by any registry):
// the centre and zoom level a map shows.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    /** Baidu's zoom range. */
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder() {
            // The SDK's own default: Beijing at zoom 12.
            this(BaiduMap.DEFAULT_STATUS);
        }

        public Builder(MapStatus previous) {
            MapStatus from = previous != null ? previous : BaiduMap.DEFAULT_STATUS;
            this.target = from.target;
            this.zoom = from.zoom;
        }

        public Builder target(LatLng target) {
            if (target != null) {
                this.target = target;
            }
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}

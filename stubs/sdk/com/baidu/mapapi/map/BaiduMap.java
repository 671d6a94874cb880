// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (not served by any registry):
// the map model behind a MapView. It draws nothing, but keeps what the app sets (status,
// overlays, info window, location data) so tests can read it, and reports status changes and
// clicks to the listeners on the main looper as the SDK does.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {

    /** The SDK's starting status: central Beijing at zoom 12. */
    static final MapStatus DEFAULT_STATUS = new MapStatus(new LatLng(39.914935, 116.403119), 12f);

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();

    private volatile MapStatus status = DEFAULT_STATUS;
    private volatile boolean myLocationEnabled;
    private volatile MyLocationData locationData;
    private volatile InfoWindow infoWindow;
    private volatile OnMapStatusChangeListener statusListener;
    private volatile OnMarkerClickListener markerListener;
    private volatile OnMapClickListener mapClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public final MapStatus getMapStatus() {
        return status;
    }

    public final void setMapStatus(MapStatusUpdate update) {
        applyStatus(update);
    }

    /** Applied at once; only the drawing of an animation is left out. */
    public final void animateMapStatus(MapStatusUpdate update) {
        applyStatus(update);
    }

    private void applyStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        final MapStatus next;
        synchronized (this) {
            next = update.applyTo(status, view.getWidth(), view.getHeight());
            status = next;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = statusListener;
                if (l != null) {
                    l.onMapStatusChangeStart(next, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
                    l.onMapStatusChange(next);
                    l.onMapStatusChangeFinish(next);
                }
            }
        });
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public final MyLocationData getLocationData() {
        return locationData;
    }

    public final Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** Removes every overlay and the info window. */
    public final void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
            overlay.remove();
        }
        overlays.clear();
        infoWindow = null;
    }

    public final void showInfoWindow(InfoWindow window) {
        if (window != null) {
            infoWindow = window;
        }
    }

    public final void hideInfoWindow() {
        infoWindow = null;
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    // ---- Stand-in only: what the map holds, for tests. ----

    /** Every overlay on the map, in the order added. */
    public final List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    public final List<Marker> getMarkers() {
        return ofType(Marker.class);
    }

    public final List<Polyline> getPolylines() {
        return ofType(Polyline.class);
    }

    public final List<Text> getTexts() {
        return ofType(Text.class);
    }

    /** The info window shown, or null. */
    public final InfoWindow getShownInfoWindow() {
        return infoWindow;
    }

    /** A tap on a marker, as the user would make it. */
    public final boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener l = markerListener;
        return marker != null && overlays.contains(marker) && l != null && l.onMarkerClick(marker);
    }

    /** A tap on an empty place of the map, or on the shown info window when it is at point. */
    public final void performMapClick(LatLng point) {
        InfoWindow window = infoWindow;
        if (window != null && window.getPosition().equals(point) && window.getListener() != null) {
            window.getListener().onInfoWindowClick();
            return;
        }
        OnMapClickListener l = mapClickListener;
        if (l != null) {
            l.onMapClick(point);
        }
    }

    private <T extends Overlay> List<T> ofType(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Overlay overlay : overlays) {
            if (type.isInstance(overlay)) {
                result.add(type.cast(overlay));
            }
        }
        return result;
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }
}

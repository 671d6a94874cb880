/*
 * Draws a closed circular route as a red polyline on a Baidu map and animates a flat bus marker
 * around it on a background thread. onCreate sets up the map, then drawRoute creates routeLine and
 * busMarker. startAnimation reads both, so drawRoute must run first. The animation thread walks
 * each segment step by step in latitude and posts position and rotation updates to a main-thread
 * handler. The volatile destroyed flag, set in onDestroy, stops the loops and makes pending posts
 * skip their updates.
 */
package com.galmetra.bus.consumer.test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.galmetra.bus.consumer.R;

import java.util.ArrayList;
import java.util.List;

public class MapTest extends Activity {

    private MapView mapView;
    private BaiduMap baiduMap;
    private final static int SLEEP_INTERVAL_MS = 80;
    private final static double SPEED_FACTOR = 0.0001;
    private Polyline routeLine;
    private Marker busMarker;
    private Handler uiHandler;
    private volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_test);

        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.onCreate(this, savedInstanceState);

        baiduMap = mapView.getMap();
        uiHandler = new Handler(Looper.getMainLooper());

        drawRoute();
        startAnimation();
    }

    // closed circle around a fixed centre, sampled densely on the first half and coarsely on the second
    private void drawRoute(){
        List<LatLng> points = new ArrayList<>();
        // Points start about 5 degrees (pi/36) apart and switch to 30 degrees (pi/6) once arc
        // passes pi, so the first half of the circle is sampled much more densely.
        double step = Math.PI / 36.0d;
        for (double arc = 0; arc < 2 * Math.PI ; arc += step){
            double radius = 0.02;
            // Latitude is the centre minus cos(arc)*radius and longitude is the centre plus
            // sin(arc)*radius. So arc 0 gives latitude 39.896049, the southernmost point, and arc
            // pi/2 gives longitude 116.419792, the easternmost point.
            float x = (float)( - Math.cos(arc) * radius + 39.916049);
            float y = (float)(Math.sin(arc) * radius + 116.399792);
            points.add(new LatLng(x, y));
            if (arc > Math.PI)
                step = Math.PI / 6.0d;
        }
        // Repeats the arc-0 point so the polyline closes back on its start.
        float x = (float)( - Math.cos(0) * 0.02 + 39.916049);
        float y = (float)(Math.sin(0) * 0.02 + 116.399792);
        points.add(new LatLng(x, y));
        OverlayOptions polylineOptions = new PolylineOptions().points(points).width(10).color(Color.RED);
        routeLine = (Polyline)baiduMap.addOverlay(polylineOptions);

        // The marker starts on the first point, turned to face the first segment.
        // getSegmentBearing reads routeLine, so routeLine must already be assigned here.
        MarkerOptions markerOptions = new MarkerOptions()
                .flat(true)
                .anchor(0.5f,0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_bus_logo))
                .position(points.get(0))
                .rotate((float)getSegmentBearing(0));
        busMarker = (Marker) baiduMap.addOverlay(markerOptions);
    }

    /**
     * Gives the latitude change per frame as SPEED_FACTOR times the sine of the segment angle, so
     * each frame moves about SPEED_FACTOR along the segment. Slope 1 gives 0.0001/sqrt(2), about
     * 0.0000707, and a vertical segment (MAX_VALUE) gives the full 0.0001.
     */
    private double latitudeStep(double slope){
        if (slope != Double.MAX_VALUE)
            return Math.abs(SPEED_FACTOR * slope / Math.sqrt(1 + slope * slope));
        else
            return SPEED_FACTOR;
    }

    public void startAnimation(){
        Thread animationThread = new Thread() {
            @Override
            public void run() {
                while (!destroyed) {
                    // The polyline points are read again on each pass. i stops one short of the
                    // last point because each iteration animates the segment from point i to point
                    // i+1.
                    for (int i = 0; !destroyed && i < (routeLine.getPoints().size() - 1); i++) {
                        final int index = i;
                        final LatLng from = routeLine.getPoints().get(index);
                        final LatLng to = routeLine.getPoints().get(index + 1);
                        busMarker.setPosition(from);
                        // The rotation is applied on the main thread and checks destroyed, because
                        // the post may run after onDestroy.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!destroyed) {
                                    busMarker.setRotate((float) computeBearing(from, to));
                                }
                            }
                        });

                        double slope = computeSlope(from, to);
                        final boolean isReverse = (from.latitude > to.latitude);
                        double intercept = computeIntercept(slope, from);
                        // The loop subtracts step, so step is positive when latitude must fall
                        // (isReverse) and negative when it must rise.
                        double step = isReverse? latitudeStep(slope): -1 * latitudeStep(slope);
                        // walk the latitude from 'from' towards 'to' along the segment
                        for (double latitude = from.latitude;  !destroyed && !(latitude > to.latitude ^ isReverse); latitude = latitude - step) {
                            double longitude;
                            final LatLng point;
                            if (slope != Double.MAX_VALUE) {
                                // Solves latitude = slope*longitude + intercept for longitude. A
                                // vertical segment keeps from.longitude instead.
                                longitude = (latitude - intercept) / slope;
                                point = new LatLng(latitude, longitude);
                            }else
                                point = new LatLng(latitude, from.longitude);
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!destroyed) {
                                        busMarker.setPosition(point);
                                    }
                                }
                            });
                            // Each intermediate position is shown for 80 ms. An interrupt is only
                            // printed, and the walk goes on.
                            try {
                                Thread.sleep(SLEEP_INTERVAL_MS);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        animationThread.start();

    }

    /**
     * Throws for the last index, because a bearing needs the following point.
     */
    private double getSegmentBearing(int index){
        if (index + 1 >= routeLine.getPoints().size())
            throw new RuntimeException("index out of bonds");
        LatLng from = routeLine.getPoints().get(index);
        LatLng to = routeLine.getPoints().get(index + 1);
        return computeBearing(from, to);
    }

    /**
     * Turns the segment direction into marker rotation: atan(slope) in degrees, plus 180 when the
     * latitude change and the slope have opposite signs, minus 90. For example, slope 1 heading
     * north-east gives 45 - 90 = -45. A vertical segment returns 0 heading north and 180 heading
     * south.
     */
    private double computeBearing(LatLng from, LatLng to){
        double slope = computeSlope(from, to);
        if (slope == Double.MAX_VALUE)
            return to.latitude > from.latitude? 0: 180.0d;
        return (Math.atan(slope) / Math.PI * 180.0d)
                + (((to.latitude - from.latitude) * slope < 0)? 180.0F: 0.0F)
                - 90.0d ;
    }

    /**
     * Gives the intercept b of latitude = slope*longitude + b through the point. Callers use it
     * only when slope is not MAX_VALUE.
     */
    private double computeIntercept(double slope, LatLng point){
        return point.latitude - point.longitude * slope;
    }

    // returns Double.MAX_VALUE if from.longitude == to.longitude
    private double computeSlope(LatLng from, LatLng to){
        // Latitude change per unit of longitude, treating longitude as x and latitude as y.
        if (to.longitude == from.longitude)
            return Double.MAX_VALUE;
        else
            return (to.latitude - from.latitude) / (to.longitude - from.longitude);
    }

    /**
     * This and the next lifecycle callbacks forward to the MapView, so the map follows the
     * activity's lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The flag is set before the map is torn down. This ends the animation thread's loops and
        // makes any queued runnables skip their marker updates.
        destroyed = true;
        mapView.onDestroy();

        baiduMap.clear();

    }

}

// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (not served by any registry): a
// real FrameLayout that draws no map. It holds a BaiduMap that keeps what the app sets, and, like
// the SDK's view, a ZoomControls child that showZoomControls hides or shows.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private ZoomControls zoomControls;
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                zoomBy(1f);
            }
        });
        zoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                zoomBy(-1f);
            }
        });
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    private void zoomBy(float delta) {
        MapStatus now = map.getMapStatus();
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder(now).zoom(now.zoom + delta).build()));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        destroyed = true;
    }

    /** Stand-in only: whether the host forwarded onResume (and no onPause since). */
    public boolean isResumed() {
        return resumed;
    }

    /** Stand-in only: whether the host forwarded onDestroy. */
    public boolean isDestroyed() {
        return destroyed;
    }
}

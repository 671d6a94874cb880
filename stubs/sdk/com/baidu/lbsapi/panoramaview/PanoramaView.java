// Stand-in for the Baidu panorama SDK's com.baidu.lbsapi.panoramaview.PanoramaView (not served by
// any registry): a real FrameLayout that holds no street imagery. It keeps the place and image
// level asked for; each load begins and then fails ("no panorama data") on the main looper,
// reported to the listener set at that time, since there is no imagery to show.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {

    public enum ImageDefinition {
        ImageDefinitionLow,
        ImageDefinitionMiddle,
        ImageDefinitionHigh
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PanoramaViewListener listener;
    private ImageDefinition imageLevel = ImageDefinition.ImageDefinitionMiddle;
    private double longitude = Double.NaN;
    private double latitude = Double.NaN;
    private boolean paused;
    private boolean destroyed;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanoramaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
        if (level != null) {
            imageLevel = level;
        }
    }

    /** Longitude first, then latitude, as in the SDK. */
    public void setPanorama(final double lng, final double lat) {
        if (destroyed) {
            return;
        }
        longitude = lng;
        latitude = lat;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PanoramaViewListener l = listener;
                if (destroyed || l == null) {
                    return;
                }
                l.onLoadPanoramaBegin();
                l.onLoadPanoramaError("no panorama data at " + lng + "," + lat);
            }
        });
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    // ---- Stand-in only: what was asked for, for tests. ----

    public double getPanoramaLongitude() {
        return longitude;
    }

    public double getPanoramaLatitude() {
        return latitude;
    }

    public ImageDefinition getPanoramaImageLevel() {
        return imageLevel;
    }

    public boolean isPaused() {
        return paused;
    }
}

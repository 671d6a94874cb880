package com.galmetra.bus.consumer.androidquery.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * android-query's BitmapAjaxCallback whose image result arrives in
 * callback(String, ImageView, Bitmap, AjaxStatus) with the app's AjaxStatus type. The default
 * puts the bitmap into the view as the library does; subclasses override it and may call super.
 */
public class BitmapAjaxCallback extends com.androidquery.callback.BitmapAjaxCallback {

    @Override
    protected final void callback(String url, ImageView iv, Bitmap bm,
            com.androidquery.callback.AjaxStatus status) {
        callback(url, iv, bm, new AjaxStatus(status));
    }

    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
        super.callback(url, iv, bm, status.getStatus());
    }
}

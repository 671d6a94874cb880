// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor (not served by any
// registry): the image of a marker or info window, from a drawable resource or a drawn view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private Bitmap bitmap;
    private boolean recycled;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource id, or 0 for an image drawn from a view. */
    public int getResourceId() {
        return resourceId;
    }

    /** The drawn image, or null for one given by a resource id. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        recycled = true;
    }

    public boolean isRecycled() {
        return recycled;
    }
}

package com.galmetra.bus.consumer.ui.order;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Taps on the viewer: a double tap zooms the fitted image to twice its size about the tapped point,
 * and a zoomed image back to the fitted size; a single tap closes the viewer.
 */
class DoubleTapListener implements GestureDetector.OnDoubleTapListener {

    private final QrCodeImageActivity activity;

    DoubleTapListener(QrCodeImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        activity.finish();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        QrCodeImageActivity a = activity;
        if (a.bitmapWidth <= 0 || a.bitmapHeight <= 0) {
            return false;
        }
        float[] values = new float[9];
        a.imageMatrix.getValues(values);
        float fitScale = Math.min(a.screenWidth / a.bitmapWidth, a.screenHeight / a.bitmapHeight);
        if (values[Matrix.MSCALE_X] > fitScale * 1.01f) {
            a.fitToScreen();
        } else {
            a.imageMatrix.postScale(2f, 2f, e.getX(), e.getY());
            a.imageView.setImageMatrix(a.imageMatrix);
            a.canDrag = true;
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}

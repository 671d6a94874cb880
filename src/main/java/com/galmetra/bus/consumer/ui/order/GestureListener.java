package com.galmetra.bus.consumer.ui.order;

import android.view.GestureDetector;

/**
 * The viewer's gesture detector listener. It consumes no plain gesture (onDown answers false), so
 * dragging and pinching stay with the activity's onTouch; taps go to DoubleTapListener.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {

    final QrCodeImageActivity activity;

    GestureListener(QrCodeImageActivity activity) {
        this.activity = activity;
    }
}

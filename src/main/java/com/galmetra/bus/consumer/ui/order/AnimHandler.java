package com.galmetra.bus.consumer.ui.order;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the viewer's animations a frame every 10 ms: message 1 moves the image ten steps of
 * (stepX, stepY) towards the target moveBitmap set, message 2 scales it eight times by stepScale
 * about (pivotX, pivotY), as updateScale set up.
 */
class AnimHandler extends Handler {

    private static final int FRAME_MS = 10;

    private final QrCodeImageActivity activity;

    AnimHandler(QrCodeImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        QrCodeImageActivity a = activity;
        switch (msg.what) {
            case 1:
                a.moveFrames++;
                a.transX -= a.stepX;
                a.transY -= a.stepY;
                a.setMatrixValues(a.pendingScale, a.transX, a.transY);
                a.imageMatrix.setValues(a.matrixValues);
                a.imageView.setImageMatrix(a.imageMatrix);
                if (a.moveFrames < 10) {
                    sendEmptyMessageDelayed(1, FRAME_MS);
                }
                break;
            case 2:
                a.animStep++;
                a.imageMatrix.postScale(a.stepScale, a.stepScale, a.pivotX, a.pivotY);
                a.imageView.setImageMatrix(a.imageMatrix);
                if (a.animStep < 8) {
                    sendEmptyMessageDelayed(2, FRAME_MS);
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Drives an ImageView's image matrix from touch gestures. The drawn matrix is baseMatrix (the fit)
 * followed by suppMatrix (user zoom and pan). Every change goes through applyMatrix, which clamps
 * suppMatrix with checkBounds and hands the product to the view. onTouch feeds each event to a
 * scale detector for pinches and a gesture detector for drags and taps; update must run after each
 * drawable or size change.
 */
package com.galmetra.bus.consumer.widget.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上缩放：双指捏合缩放、双击放大/还原、放大后拖动。
 * The image is first fitted into the view (centre, keep aspect). Zoom runs from 1x (fitted) to
 * MAX_SCALE, and panning stops at the image edges. A single tap on the picture reports the tap
 * as fractions of the picture's width and height.
 */
public class ZoomViewAttacher implements View.OnTouchListener {

    /**
     * 单击图片回调，x、y 为点击位置占图片宽、高的比例(0~1)
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 4.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener photoTapListener;

    public ZoomViewAttacher(ImageView view) {
        imageView = view;
        // Matrix scale type is needed for setImageMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The factor is the change since the previous scale event, so calls
                        // multiply into the current zoom.
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(view.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // Ignored during a pinch so a two-finger move doesn't also pan. dx and dy
                        // are old minus new position, hence the negation.
                        if (!scaleDetector.isInProgress()) {
                            suppMatrix.postTranslate(-dx, -dy);
                            applyMatrix();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Example: at 1.5x the factor is 2/1.5 ≈ 1.33; at 3x it is 1/3, about the
                        // tapped point.
                        float target = getScale() < MID_SCALE ? MID_SCALE : 1.0f;
                        zoomBy(target / getScale(), e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        // Taps on the empty bands outside the picture are not reported. Example:
                        // rect left 100, width 400, tap at x 300 gives 0.5.
                        if (photoTapListener != null && rect != null
                                && rect.contains(e.getX(), e.getY())) {
                            photoTapListener.onPhotoTap(imageView,
                                    (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                        }
                        return true;
                    }
                });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /**
     * Current zoom relative to the fitted image.
     */
    public float getScale() {
        suppMatrix.getValues(values);
        // suppMatrix only gets uniform scales and translations, so its x scale is the zoom.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Example: at 3x a factor of 2 asks 6x, clamps to 4x, so the matrix scales by 4/3 about
        // the focus.
        float target = Math.max(1.0f, Math.min(MAX_SCALE, scale * factor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /**
     * Recomputes the fitted position, e.g. after a new drawable or a size change, and resets the
     * zoom.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        // Without a drawable, an unmeasured view or an intrinsic size, baseMatrix stays identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // Example: a 1000×500 drawable in a 500×500 area scales by 0.5 to 500×250 and moves
            // down 125.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // drawMatrix is scratch here; applyMatrix sets it again afterwards.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the picture inside the view: centred along an axis where it is smaller than the
     * view, edge to edge otherwise.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float viewWidth = imageView.getWidth();
        float viewHeight = imageView.getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            // Example: view 500 wide, picture 400 at left 30: dx = 50 − 30 = 20 centres it.
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        // Clamping first means the view never gets an out-of-range position.
        checkBounds();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        boolean zoomed = getScale() > 1.0f;
        // Lets a surrounding pager swipe while the picture is not zoomed in.
        if (v.getParent() != null) {
            // A second finger also blocks interception, so a pinch can start at 1x.
            v.getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
        }
        // Runs first so isInProgress is current when onScroll checks it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}

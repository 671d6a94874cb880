/*
 * Lets the user pinch and drag a picture under a fixed square, then copies what lies inside the
 * square into a bitmap. Every gesture edits the one shared Matrix. onScale scales it about the
 * fingers' focus and onScroll moves it; each then calls applyMatrix, which shifts the picture back
 * over the square and hands the matrix to the ImageView. fitImage resets the matrix whenever the
 * picture or the view size changes, so gestures always start from the fitted placement. clip()
 * relies on onSizeChanged having set the square first.
 */
package com.galmetra.bus.common.widget.Clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪区域：图片可捏合缩放、拖动，中间的正方形框内即为裁剪结果。
 * The square spans the width minus a margin on each side and is centred vertically; the area
 * outside it is dimmed. The picture always covers the square, so clip() never returns empty
 * corners.
 */
public class ClipImageLayout extends RelativeLayout {

    /**
     * Upper zoom limit as a multiple of minScale; with minScale 0.5 a pinch stops at 2.0.
     */
    private static final float MAX_SCALE = 4.0f;

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final RectF clipRect = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final int horizontalMargin;
    /**
     * Scale at which the picture just covers the square, set by fitImage. Pinching never goes
     * below it, which keeps the square covered; it stays 1 until a picture and a non-empty square
     * are both present.
     */
    private float minScale = 1f;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 20 dp in pixels: 60 px per side on a density-3 screen.
        horizontalMargin = (int) (20 * density);
        imageView = new ImageView(context);
        // With the MATRIX scale type the ImageView draws using the matrix passed to
        // setImageMatrix, so all placement comes from this class.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shadePaint.setColor(0xAA000000);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Math.max(1, density));
        setWillNotDraw(false);

        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        // The new scale is clamped to [minScale, minScale * MAX_SCALE], and
                        // posting the ratio target / scale lands the matrix exactly on it. With
                        // scale 1.0, minScale 0.8 and a factor of 5, the target is 3.2 and the
                        // post-scale is 3.2.
                        float target = Math.max(minScale, Math.min(minScale * MAX_SCALE,
                                scale * detector.getScaleFactor()));
                        matrix.postScale(target / scale, target / scale,
                                detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector go on to report scrolls for this
                // gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // A pinch also produces scroll events; they are ignored while it runs, so the
                // picture only scales about the focus.
                if (!scaleDetector.isInProgress()) {
                    // dx and dy carry the finger's movement with the opposite sign, so they are
                    // negated to make the picture follow the finger.
                    matrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    /**
     * Shows the picture to crop, scaled so it just covers the square. A null drawable (e.g. an
     * unreadable file) shows nothing.
     */
    public void setZoomImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A view narrower than two margins gets an empty square, and fitImage then fits nothing.
        float side = Math.max(0, w - 2 * horizontalMargin);
        float top = (h - side) / 2f;
        clipRect.set(horizontalMargin, top, horizontalMargin + side, top + side);
        // Refitting here means any zoom or pan is lost when the size changes.
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = imageView.getDrawable();
        // Starting from the identity stops a new picture or size from stacking onto the old
        // transform.
        matrix.reset();
        // With no picture of known size, or no square, the identity is still applied so the old
        // placement is not kept.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || clipRect.isEmpty()) {
            imageView.setImageMatrix(matrix);
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // The larger ratio makes the picture's shorter side fill the square. A 1000x500 picture
        // with a 600 px square gives max(0.6, 1.2) = 1.2, so it is drawn 1200x600.
        minScale = Math.max(clipRect.width() / dw, clipRect.height() / dh);
        matrix.postScale(minScale, minScale);
        // Centres the scaled picture on the square; in that example its left edge sits 600 px left
        // of the square's centre.
        matrix.postTranslate(clipRect.centerX() - dw * minScale / 2f,
                clipRect.centerY() - dh * minScale / 2f);
        applyMatrix();
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The X scale alone is enough because the matrix is only ever scaled uniformly here.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the picture back so that it covers the whole square.
     */
    private void applyMatrix() {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Maps the picture's intrinsic rectangle through the matrix to get its bounds in view
            // coordinates.
            matrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // A gap on one side is closed by shifting exactly that much; a left edge at 70 with
            // the square's left at 60 gives dx = -10. The scale never falls below minScale, so the
            // picture is at least as large as the square and closing one gap cannot open the
            // opposite one.
            if (rect.left > clipRect.left) {
                dx = clipRect.left - rect.left;
            } else if (rect.right < clipRect.right) {
                dx = clipRect.right - rect.right;
            }
            if (rect.top > clipRect.top) {
                dy = clipRect.top - rect.top;
            } else if (rect.bottom < clipRect.bottom) {
                dy = clipRect.bottom - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
        }
        // This runs even without a picture, so the ImageView always holds the current matrix.
        imageView.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector runs first so isInProgress is up to date when the scroll listener
        // checks it. Returning true keeps the rest of the gesture coming here.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the shade and frame lie over the picture.
        super.dispatchDraw(canvas);
        // Dims everything outside the square and outlines it.
        canvas.drawRect(0, 0, getWidth(), clipRect.top, shadePaint);
        canvas.drawRect(0, clipRect.bottom, getWidth(), getHeight(), shadePaint);
        // The side bands span only the square's height so they do not overlap the top and bottom
        // bands and double the shade.
        canvas.drawRect(0, clipRect.top, clipRect.left, clipRect.bottom, shadePaint);
        canvas.drawRect(clipRect.right, clipRect.top, getWidth(), clipRect.bottom, shadePaint);
        canvas.drawRect(clipRect, borderPaint);
    }

    /**
     * The part of the picture inside the square, at screen resolution.
     */
    public Bitmap clip() {
        // Kept at 1 px or more because createBitmap rejects a zero size, which an empty square
        // would give.
        int side = Math.max(1, (int) clipRect.width());
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Moving the origin to the square's corner makes it the bitmap's (0,0). The ImageView
        // draws with its image matrix, so the bitmap gets the picture as shown but without the
        // shade.
        canvas.translate(-clipRect.left, -clipRect.top);
        imageView.draw(canvas);
        return bitmap;
    }
}

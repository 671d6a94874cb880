/*
 * Draws a Gallery as a cover flow by giving each child a static transformation, plus a
 * desaturating layer at draw time. getEffect turns a child's offset from the view's centre into a
 * signed value from -1 to 1. Both getChildStaticTransformation and drawChild scale their effects
 * by its absolute value, while the rotation direction follows its sign. The layout attributes read
 * in init and the setters write the same fields.
 */
package com.galmetra.bus.consumer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.galmetra.bus.consumer.R;

/**
 * 封面流：居中的一项正常显示，两侧的项按离中心的距离缩小、变淡、去色和旋转。
 * The effect of an item grows with its distance from the centre up to actionDistance pixels
 * (ACTION_DISTANCE_AUTO: half the view width plus half the item width), where it is full:
 * scale unselectedScale, alpha unselectedAlpha, saturation unselectedSaturation and a Y
 * rotation of maxRotation degrees. scaleDownGravity puts the scaling pivot on the item's
 * height (0 top, 0.5 middle, 1 bottom).
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    /**
     * A marker value, never used as a real distance: getEffect uses half the sum of the view and
     * child widths in its place.
     */
    private static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

    private float unselectedAlpha = 0.3f;
    private float unselectedSaturation = 0.0f;
    private float unselectedScale = 0.75f;
    private int maxRotation = 75;
    private float scaleDownGravity = 0.5f;
    private int actionDistance = ACTION_DISTANCE_AUTO;

    private final Camera camera = new Camera();
    private final ColorMatrix colorMatrix = new ColorMatrix();
    private final Paint saturationPaint = new Paint();

    public FancyCoverFlow(Context context) {
        super(context);
        init(null);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Without this the Gallery would not call getChildStaticTransformation for its children.
        setStaticTransformationsEnabled(true);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
            unselectedAlpha = a.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, unselectedAlpha);
            unselectedSaturation = a.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, unselectedSaturation);
            unselectedScale = a.getFloat(R.styleable.FancyCoverFlow_unselectedScale, unselectedScale);
            maxRotation = a.getInteger(R.styleable.FancyCoverFlow_maxRotation, maxRotation);
            scaleDownGravity = a.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, scaleDownGravity);
            actionDistance = a.getInteger(R.styleable.FancyCoverFlow_actionDistance, actionDistance);
            a.recycle();
        }
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        // Passed to super and also stored, because getChildStaticTransformation reads the field.
        super.setUnselectedAlpha(unselectedAlpha);
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
        invalidate();
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
        invalidate();
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
        invalidate();
    }

    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
        invalidate();
    }

    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
        invalidate();
    }

    /**
     * -1 to 1: how far the child is from the centre, relative to the action distance.
     */
    private float getEffect(View child) {
        float center = getWidth() / 2f;
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        // Example with the auto distance: a 400-wide view and a 200-wide child give a distance of
        // 300, so a child centred at 350 has effect (350 - 200) / 300 = 0.5.
        float distance = actionDistance == ACTION_DISTANCE_AUTO
                ? (getWidth() + child.getWidth()) / 2f : actionDistance;
        // A configured distance of zero or less turns off every effect instead of dividing by it.
        if (distance <= 0) {
            return 0;
        }
        return Math.max(-1f, Math.min(1f, (childCenter - center) / distance));
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float effect = getEffect(child);
        float amount = Math.abs(effect);
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);

        // Alpha runs linearly from 1 at the centre to unselectedAlpha at full effect; with the
        // default 0.3 and amount 0.5 it is 1 - 0.7 * 0.5 = 0.65.
        t.setAlpha(1f - (1f - unselectedAlpha) * amount);

        Matrix matrix = t.getMatrix();
        float pivotX = child.getWidth() / 2f;
        float pivotY = child.getHeight() * scaleDownGravity;
        if (maxRotation != 0) {
            camera.save();
            // The negated angle times the signed effect turns children on either side of the
            // centre in opposite directions, reaching maxRotation degrees at the action distance.
            camera.rotateY(-maxRotation * effect);
            camera.getMatrix(matrix);
            camera.restore();
            // The camera rotates about the origin, so the matrix is shifted to make the child's
            // centre the pivot.
            matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
            matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
        }
        // Scaling comes after the rotation and pivots at the height set by scaleDownGravity; the
        // default 0.75 at amount 1 gives three-quarter size.
        float scale = 1f - (1f - unselectedScale) * amount;
        matrix.postScale(scale, scale, pivotX, pivotY);
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float saturation = 1f - (1f - unselectedSaturation) * Math.abs(getEffect(child));
        // At the centre, or when unselectedSaturation is 1, no layer is needed and the child draws
        // normally.
        if (saturation >= 1f) {
            return super.drawChild(canvas, child, drawingTime);
        }
        colorMatrix.setSaturation(saturation);
        saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // The child is drawn into an offscreen layer over its own bounds, and restoring the layer
        // composites it through the saturation filter.
        int layer = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(),
                child.getBottom(), saturationPaint);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(layer);
        return result;
    }
}

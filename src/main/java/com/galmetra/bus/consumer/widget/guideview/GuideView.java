/*
 * Full-window overlay that dims the activity and cuts a rounded transparent hole over a target
 * view. show measures the target's rectangle relative to the decor view, adds a button view for
 * each configured style, and attaches the overlay to the decor. dismiss detaches it, removes those
 * buttons and notifies the listener. A showing flag stops either call from running twice, and the
 * overlay consumes all touches.
 */
package com.galmetra.bus.consumer.widget.guideview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galmetra.bus.consumer.widget.highlight.GuideStyle;

/**
 * 新手引导遮罩：半透明黑色盖住整个窗口，目标 View 处留出透明的圆角高亮区。
 * It sits on top of the activity's decor view until dismissed: by the style's button, by a tap on
 * the target (dismissOnTouch), by a tap elsewhere (setCancelOnTouch) or by the back key
 * (cancelable).
 */
public class GuideView extends FrameLayout {

    private final GuideBuilder config;
    private final Paint maskPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect highlight = new Rect();
    private boolean cancelOnTouch = true;
    private boolean showing;

    GuideView(GuideBuilder config) {
        super(config.targetView.getContext());
        this.config = config;
        // Semi-transparent black mask; the clear paint's CLEAR mode erases pixels to form the
        // hole.
        maskPaint.setColor(0xB3000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // FrameLayout skips onDraw by default, so drawing is turned on here. Being clickable and
        // focusable in touch mode lets the overlay get touches and, after requestFocus in show,
        // the back key.
        setWillNotDraw(false);
        setClickable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Whether a tap outside the highlighted area closes the guide.
     */
    public void setCancelOnTouch(boolean cancelOnTouch) {
        this.cancelOnTouch = cancelOnTouch;
    }

    public void show(Activity activity) {
        if (showing) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        computeHighlight(decor);
        float density = getResources().getDisplayMetrics().density;
        for (GuideStyle style : config.styles) {
            View styleView = style.createView(getContext());
            styleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The highlight must already be computed here, because each style places its view
            // relative to it.
            addView(styleView, style.getLayoutParams(highlight, decor.getHeight(), density));
        }
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        requestFocus();
        showing = true;
        if (config.listener != null) {
            config.listener.onShown();
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        removeAllViews();
        if (config.listener != null) {
            config.listener.onDismissed();
        }
    }

    /**
     * Converts the target's window position into decor coordinates and grows it by padding on
     * every side. A 100x40 target at (50, 300) with padding 8 and offsetY 0 becomes (42, 292) to
     * (158, 348).
     */
    private void computeHighlight(View decor) {
        int[] target = new int[2];
        int[] origin = new int[2];
        config.targetView.getLocationInWindow(target);
        decor.getLocationInWindow(origin);
        int left = target[0] - origin[0] - config.padding;
        int top = target[1] - origin[1] - config.padding + config.offsetY;
        highlight.set(left, top,
                left + config.targetView.getWidth() + 2 * config.padding,
                top + config.targetView.getHeight() + 2 * config.padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing into a separate layer makes the CLEAR round rect erase only the mask, not the
        // window content beneath the overlay.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        // The radius is capped at half the shorter side: radius 30 on a 116x56 rectangle becomes
        // 28.
        float radius = Math.min(config.radius, Math.min(highlight.width(), highlight.height()) / 2f);
        canvas.drawRoundRect(new RectF(highlight), radius, radius, clearPaint);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Decided on ACTION_UP: inside the highlight the builder's dismissOnTouch applies, and
            // elsewhere cancelOnTouch applies.
            boolean onTarget = highlight.contains((int) event.getX(), (int) event.getY());
            if (onTarget ? config.dismissOnTouch : cancelOnTouch) {
                dismiss();
            }
        }
        // The mask swallows every touch, so nothing underneath reacts while it is shown.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (config.cancelable) {
                dismiss();
            }
            // Reports the back key as handled even when the guide is not cancelable.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}

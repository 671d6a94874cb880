package com.galmetra.bus.consumer.widget.highlight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 引导层高亮区下方的"我知道了"按钮。
 * The guide view adds this view under the highlighted area; tapping it closes the guide, which
 * is the way out when touch-dismiss and cancel are both off.
 */
public class GuideStyle {

    public GuideStyle() {
    }

    public View createView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView button = new TextView(context);
        button.setText("我知道了");
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        int padH = (int) (20 * density);
        int padV = (int) (8 * density);
        button.setPadding(padH, padV, padH, padV);
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(20 * density);
        border.setStroke((int) Math.max(1, density), Color.WHITE);
        button.setBackground(border);
        return button;
    }

    /**
     * Places the view centred below the highlight, or above it when the highlight sits in the
     * lower half of the screen.
     */
    public FrameLayout.LayoutParams getLayoutParams(Rect highlight, int parentHeight, float density) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int gap = (int) (24 * density);
        if (highlight.centerY() > parentHeight / 2) {
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            lp.bottomMargin = parentHeight - highlight.top + gap;
        } else {
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            lp.topMargin = highlight.bottom + gap;
        }
        return lp;
    }
}

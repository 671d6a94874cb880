package com.galmetra.bus.consumer.widget.guideview;

import android.view.View;

import com.galmetra.bus.consumer.widget.highlight.GuideStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导构建器：指定高亮的目标 View 及其外观，build() 得到 GuideView。
 */
public class GuideBuilder {

    /**
     * 引导显示 / 消失回调
     */
    public interface OnGuideListener {
        void onShown();

        void onDismissed();
    }

    View targetView;
    int radius;
    int padding;
    int offsetY;
    boolean dismissOnTouch = true;
    boolean cancelable = true;
    OnGuideListener listener;
    final List<GuideStyle> styles = new ArrayList<GuideStyle>();

    public GuideBuilder() {
    }

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /**
     * Corner radius of the highlighted area, in pixels.
     */
    public GuideBuilder setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * Space between the target's bounds and the highlighted area, in pixels.
     */
    public GuideBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    /**
     * Vertical shift of the highlighted area, in pixels.
     */
    public GuideBuilder setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    /**
     * Whether a tap on the highlighted target closes the guide.
     */
    public GuideBuilder setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
        return this;
    }

    /**
     * Whether the back key closes the guide.
     */
    public GuideBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public GuideBuilder setOnGuideListener(OnGuideListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder addHighlightStyle(GuideStyle style) {
        styles.add(style);
        return this;
    }

    public GuideView build() {
        return new GuideView(this);
    }
}

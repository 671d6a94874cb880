/*
 * Hands touch handling to a ZoomViewAttacher made in the constructor and asks it to refit the
 * picture, which also resets the zoom, whenever the drawable or the view size changes.
 */
package com.galmetra.bus.consumer.widget.zoom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片：手势由 ZoomViewAttacher 处理，每次换图或改尺寸时重新适配。
 */
public class ZoomImageView extends ImageView {

    private ZoomViewAttacher attacher;

    public ZoomImageView(Context context) {
        // Every constructor chains to the three-argument one, so the attacher always exists once
        // construction ends.
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new ZoomViewAttacher(this);
    }

    public void setOnPhotoTapListener(ZoomViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set a drawable before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size; by now the attacher exists, so no null check is
        // needed.
        attacher.update();
    }
}

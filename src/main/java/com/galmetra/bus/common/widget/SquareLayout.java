/*
 * Relative layout forced into a square whose side equals the width its parent allows.
 */
package com.galmetra.bus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SquareLayout(Context context, AttributeSet attr, int defStyle) {
        super(context,attr,defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so an
        // unbounded width yields a 0-by-0 layout. The height found here is later discarded.
        int width = getDefaultSize(0,widthMeasureSpec);
        int height = getDefaultSize(0,heightMeasureSpec);
        setMeasuredDimension(width,height);

        // Use the measured width for both dimensions to keep the layout square.
        int newWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int newHeight = newWidth;
        super.onMeasure(newWidth, newHeight);
    }
}

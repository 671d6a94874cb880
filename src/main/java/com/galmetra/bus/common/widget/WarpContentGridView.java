/*
 * GridView whose height is measured against a huge AT_MOST bound, so that it wraps all of its
 * rows; width measuring is unchanged.
 */
package com.galmetra.bus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WarpContentGridView extends GridView {
    public WarpContentGridView(Context context) {
        super(context);
    }

    public WarpContentGridView(Context context, AttributeSet attr) {
        super(context,attr);
    }
    public WarpContentGridView(Context context, AttributeSet attr, int defStyle) {
        super(context,attr,defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid take the full height of its content instead of scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(Integer.MAX_VALUE >> 2),MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

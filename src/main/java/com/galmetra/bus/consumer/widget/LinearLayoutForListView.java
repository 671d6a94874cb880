/*
 * A ListView that asks for enough height to show every row, so it can be placed inside a scrolling
 * parent without its own scrolling.
 */
package com.galmetra.bus.consumer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LinearLayoutForListView extends ListView {

    public LinearLayoutForListView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutForListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 不限高度，使列表完整展开
        int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // MeasureSpec stores its mode in the top two bits of an int, so the largest size it can
        // carry is Integer.MAX_VALUE >> 2.
        super.onMeasure(widthMeasureSpec, measureSpec);
    }
}

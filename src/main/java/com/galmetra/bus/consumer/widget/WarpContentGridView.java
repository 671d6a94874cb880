/*
 * A GridView that asks for enough height to show every row, for use inside a scrolling parent.
 */
package com.galmetra.bus.consumer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WarpContentGridView extends GridView {

	public WarpContentGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WarpContentGridView(Context context) {
		super(context);
	}

	public WarpContentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 不限高度，使网格完整展开
		int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
		// bits store the mode.
		super.onMeasure(widthMeasureSpec, measureSpec);
	}

}

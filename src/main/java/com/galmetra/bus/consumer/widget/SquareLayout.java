/*
 * A RelativeLayout that is always as tall as it is wide.
 */
package com.galmetra.bus.consumer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareLayout(Context context) {
		super(context);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以宽度作为高度，保持正方形
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize,
				View.MeasureSpec.EXACTLY);
		// The width from the first pass is passed as an exact size for both width and height, so a
		// 300px-wide layout lays out its children in 300 by 300.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}

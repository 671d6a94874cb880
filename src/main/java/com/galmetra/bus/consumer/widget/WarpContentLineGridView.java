/*
 * Grid that measures to its full content height and can draw a border around each attached cell.
 * When a row count is set, it watches its adapter and recomputes the column count on every data
 * change, so the items fit in at most that many rows.
 */
package com.galmetra.bus.consumer.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 展开全部行的网格，可画出单元格分隔线。
 * setLineMode(1) draws a thin line around every cell. setRowCount(n) lays all cells out in n
 * rows, so the column count follows the number of items (setRowCount(1) gives one row).
 */
public class WarpContentLineGridView extends GridView {

	private int lineMode;
	private int rowCount;
	private final Paint linePaint = new Paint();
	private ListAdapter observedAdapter;
	/**
	 * Registered on the current adapter so that notifyDataSetChanged re-runs the column
	 * calculation.
	 */
	private final DataSetObserver columnUpdater = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateColumns();
		}
	};

	public WarpContentLineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WarpContentLineGridView(Context context) {
		super(context);
		init();
	}

	public WarpContentLineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		linePaint.setColor(0xFFE0E0E0);
		linePaint.setStrokeWidth(1);
	}

	/**
	 * 0 draws no lines; 1 draws the cell borders.
	 */
	public void setLineMode(int lineMode) {
		this.lineMode = lineMode;
		invalidate();
	}

	/**
	 * Fixes the number of rows; 0 keeps the column count from the layout.
	 */
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
		updateColumns();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter first, so a replaced adapter no longer changes this
		// grid's columns.
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(columnUpdater);
		}
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(columnUpdater);
		}
		super.setAdapter(adapter);
		updateColumns();
	}

	private void updateColumns() {
		if (rowCount > 0 && observedAdapter != null) {
			int count = observedAdapter.getCount();
			// Ceiling division: 7 items in 2 rows gives (7 + 1) / 2 = 4 columns; an empty adapter
			// still gets 1 column.
			int columns = Math.max(1, (count + rowCount - 1) / rowCount);
			if (columns != getNumColumns()) {
				setNumColumns(columns);
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 不限高度，使网格完整展开
		int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// An AT_MOST height of Integer.MAX_VALUE >> 2 fits in MeasureSpec's size bits and lets
		// GridView measure every row instead of scrolling.
		super.onMeasure(widthMeasureSpec, measureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (lineMode != 1) {
			return;
		}
		// Runs after super.dispatchDraw so the lines sit on top of the cells; neighbouring cells
		// each draw their own shared edge.
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			float left = cell.getLeft();
			float top = cell.getTop();
			float right = cell.getRight();
			float bottom = cell.getBottom();
			canvas.drawLine(left, top, right, top, linePaint);
			canvas.drawLine(left, bottom, right, bottom, linePaint);
			canvas.drawLine(left, top, left, bottom, linePaint);
			canvas.drawLine(right, top, right, bottom, linePaint);
		}
	}
}

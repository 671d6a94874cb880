/*
 * Lays out adapter items side by side and scrolls them by moving a scroll position. Gestures and
 * the scroller set nextX, and each onLayout moves the children by its difference from currentX.
 * Each pass drops children that would leave the screen into the recycled queue, adds adapter views
 * at the right and left ends, then places every child from displayOffset. leftViewIndex and
 * rightViewIndex bound the adapter range held as children, so the child at index i shows position
 * leftViewIndex + i.
 */
package com.galmetra.bus.consumer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.galmetra.bus.consumer.R;

import java.util.LinkedList;

/**
 * 横向列表：子项从左到右排列，可拖动和甩动，点击回调 OnItemClickListener。
 * Only the visible items exist as child views; items scrolled out are recycled through the
 * adapter's convertView. Items are separated by dividerWidth pixels, filled with the divider
 * drawable if one is set.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** adapter position of the first child */
    private int leftViewIndex;
    /** adapter position after the last child */
    private int rightViewIndex;
    /** scroll position of the first item's left edge */
    private int currentX;
    private int nextX;
    /**
     * Stays unbounded until fillListRight adds the last item, so scrolling right is not clamped
     * before then.
     */
    private int maxX = Integer.MAX_VALUE;
    /** left edge of the first child, relative to the view */
    private int displayOffset;
    private boolean dataChanged;
    private Drawable divider;
    private int dividerWidth;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Filled by removeNonVisibleItems; its views go back to the adapter as convertView when new
     * items are added.
     */
    private final LinkedList<View> recycled = new LinkedList<View>();
    private final Rect dividerRect = new Rect();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only marks the data as changed; the next onLayout rebuilds the children and keeps
            // the scroll position.
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
            divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
            // Without an explicit dividerWidth, the divider's intrinsic width is used, or 0 when
            // it has none.
            dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
                    divider != null && divider.getIntrinsicWidth() > 0 ? divider.getIntrinsicWidth() : 0);
            a.recycle();
        }
        setWillNotDraw(false);
    }

    private void reset() {
        leftViewIndex = 0;
        rightViewIndex = 0;
        currentX = 0;
        nextX = 0;
        displayOffset = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
        removeAllViewsInLayout();
        recycled.clear();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls a laid-out item to the left edge, as far as the list allows. Items that are not
     * on screen have no known position, so they are ignored.
     */
    @Override
    public void setSelection(int position) {
        int index = position - leftViewIndex;
        if (index >= 0 && index < getChildCount()) {
            // Example: with currentX 100, left padding 0 and the item's left edge at 250, nextX
            // becomes 350, which brings the item to the left edge on the next layout.
            nextX = currentX + getChildAt(index).getLeft() - getPaddingLeft();
            requestLayout();
        }
    }

    private void addAndMeasureChild(View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        // A fixed width is honoured exactly; otherwise the child may take up to the whole list
        // width.
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // MATCH_PARENT and fixed heights alike get exactly the list's height minus its padding.
        int heightSpec = params.height == ViewGroup.LayoutParams.WRAP_CONTENT
                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // Keeps the scroll position and rebuilds the children from the new data.
            int oldX = currentX;
            // reset clears currentX, so the old value is saved first and then restored as the
            // target.
            reset();
            nextX = oldX;
            dataChanged = false;
        }
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Clamping to 0 and maxX stops both a drag and a fling at the ends of the list.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // dx is how far the children move, positive when scrolling back toward the start; currentX
        // 300 and nextX 250 give dx 50, which shifts everything 50 pixels right.
        int dx = currentX - nextX;
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;
        if (!scroller.isFinished()) {
            // While the scroller is running, another layout is posted so that each frame advances
            // the animation.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void fillList(int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);
        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Keeps adding items while the right edge, after the move by dx, still falls short of the
        // view's width.
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, recycled.poll(), this);
            addAndMeasureChild(child, -1);
            // The divider width is counted only once more than one child is present.
            rightEdge += child.getMeasuredWidth() + (getChildCount() > 1 ? dividerWidth : 0);
            // Example: with currentX 0, the last item ending at 900 and a 400-pixel view, maxX
            // becomes 500, so the last item can scroll flush with the right edge.
            if (rightViewIndex == adapter.getCount() - 1) {
                // The last item is in: the list cannot scroll further than its right edge.
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        while (leftEdge + dx > 0 && leftViewIndex > 0) {
            // Each item added at the left moves displayOffset left by its width plus a divider, so
            // positionItems starts placing children at the new first child.
            leftViewIndex--;
            View child = adapter.getView(leftViewIndex, recycled.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth() + dividerWidth;
            displayOffset -= child.getMeasuredWidth() + dividerWidth;
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // Children whose right edge would sit at or left of 0 after the move are dropped from the
        // left end; displayOffset grows by their width so the remaining children keep their place.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth() + dividerWidth;
            recycled.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        // Children that would start at or past the right edge after the move are dropped from the
        // right end.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycled.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() == 0) {
            return;
        }
        // Adding dx applies this pass's scroll; children are then placed one after another with
        // dividerWidth gaps.
        displayOffset += dx;
        int left = displayOffset + getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int top = getPaddingTop();
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
            left += width + dividerWidth;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (divider == null || dividerWidth <= 0) {
            return;
        }
        // Dividers go only between children: in the gap right of each child except the last, over
        // the padded height.
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            dividerRect.set(child.getRight(), getPaddingTop(), child.getRight() + dividerWidth,
                    getHeight() - getPaddingBottom());
            divider.setBounds(dividerRect);
            divider.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, but the gesture detector sees every event as well, so
        // dragging still works when a child consumes the touch.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Keeps a parent, such as a vertical scroll view or a pager, from taking over the
            // horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            // distanceX is positive when the finger moves left, which advances the scroll
            // position.
            nextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward fling has negative velocity but must increase
            // nextX; before maxX is known, the fling is limited to half of Integer.MAX_VALUE.
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : maxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect rect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(rect);
                if (rect.contains((int) e.getX(), (int) e.getY())) {
                    // Hit rects are in this view's coordinates, matching the tap's x and y; the
                    // first child that contains the tap is reported.
                    int position = leftViewIndex + i;
                    OnItemClickListener listener = getOnItemClickListener();
                    if (listener != null) {
                        listener.onItemClick(HorizontalListView.this, child, position,
                                adapter.getItemId(position));
                    }
                    return true;
                }
            }
            return false;
        }
    }
}

/*
 * Custom view for choosing one integer in [minValue, maxValue], stored as an index from minValue
 * plus a pixel offset of the centred row. Drags feed scrollBy, which moves the offset and steps
 * the index each time half a row is crossed. On release a fling or a short snap runs on the
 * Scroller, and computeScroll feeds its movement back into scrollBy. Every value change ends in
 * notifyChanged, which calls listeners only when the value actually differs. onDraw paints the
 * rows around the index, shifted by the offset.
 */
package com.galmetra.bus.consumer.timePickerDialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：在 [min, max] 之间选一个整数，选中项居中显示。
 * Dragging moves the wheel item by item; a fling keeps it turning, and it always comes to rest
 * on a whole item. With cyclic on, the values wrap around past either end.
 */
public class WheelView extends View {

    /**
     * Called once per value change from setters, drags and scrolling, with the value before and
     * after.
     */
    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    /**
     * The measured height fits five rows, and the middle one is selected.
     */
    private static final int VISIBLE_ITEMS = 5;

    private int minValue = 0;
    private int maxValue = 0;
    /**
     * Kept in 0..maxValue-minValue; the shown value is minValue plus this.
     */
    private int currentIndex = 0;
    private boolean cyclic;
    private String label = "";
    private String format = "%02d";

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Row height in px, twice the selected text size; it sets the measured height and the scroll
     * stepping.
     */
    private int itemHeight;

    /** 当前项相对中心的偏移(px)，向下为正 */
    private float offset;
    private float lastY;
    /**
     * The Scroller reports absolute positions; this holds the last one so only the delta is passed
     * to scrollBy.
     */
    private int lastScrollerY;
    /**
     * True while the settle animation runs, so its end does not start another snap.
     */
    private boolean justSnapping;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        textPaint.setColor(0xFF999999);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(0xFF333333);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        // At least 1 px, and about 1 dp on denser screens.
        linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Sets the value range. The current value is kept if it is still inside, else clamped.
     */
    public void setRange(int min, int max) {
        // The value is read before the range changes so it can be kept or clamped into the new
        // range.
        int value = getCurrentValue();
        minValue = min;
        // A reversed range collapses to the single value min, so the item count is never below
        // one.
        maxValue = Math.max(min, max);
        // With the index zeroed, listeners see the new minimum as oldValue and fire only if the
        // kept value differs from it.
        currentIndex = 0;
        setCurrentValue(Math.min(Math.max(value, minValue), maxValue));
        requestLayout();
        invalidate();
    }

    public void setCurrentValue(int value) {
        int old = getCurrentValue();
        // Clamps and converts to an index, e.g. range 1..12 with value 15 gives index 11.
        int index = Math.min(Math.max(value, minValue), maxValue) - minValue;
        // Stops any fling or snap and drops the offset so the new value sits exactly centred.
        scroller.forceFinished(true);
        offset = 0;
        currentIndex = index;
        invalidate();
        notifyChanged(old);
    }

    public int getCurrentValue() {
        return minValue + currentIndex;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Text drawn after the selected value, e.g. "年" or "时".
     */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        requestLayout();
        invalidate();
    }

    /**
     * String.format pattern for the values; "%02d" by default.
     */
    public void setFormat(String format) {
        this.format = format;
        requestLayout();
        invalidate();
    }

    public void setTextSize(float px) {
        // Unselected rows are drawn at 85% size, e.g. 57 px gives 48.45 px with 114 px rows.
        textPaint.setTextSize(px * 0.85f);
        selectedPaint.setTextSize(px);
        itemHeight = (int) (px * 2);
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    private void notifyChanged(int oldValue) {
        int newValue = getCurrentValue();
        if (oldValue != newValue) {
            for (OnWheelChangedListener l : listeners) {
                l.onChanged(this, oldValue, newValue);
            }
        }
    }

    private int getItemCount() {
        return maxValue - minValue + 1;
    }

    private String getText(int index) {
        return String.format(format, minValue + index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from maxValue as the widest value plus the label, with one row height
        // of margin.
        float textWidth = selectedPaint.measureText(String.format(format, maxValue) + label);
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight() + itemHeight;
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);

        int count = getItemCount();
        // 5/2+1 = 3, so seven rows are drawn, one beyond each visible edge, so rows scrolling in
        // are already painted.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentIndex + i;
            if (cyclic) {
                // Wraps negatives, e.g. count 12 and index -1 gives ((-1 % 12) + 12) % 12 = 11.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // A positive offset moves all rows down together.
            float y = centerY + i * itemHeight + offset;
            Paint paint = (i == 0) ? selectedPaint : textPaint;
            String text = getText(index);
            if (i == 0) {
                text = text + label;
            }
            // Subtracting half of ascent plus descent centres the glyphs vertically on y rather
            // than using y as the baseline.
            canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    /**
     * Moves the wheel by dy pixels, stepping the current item whenever half an item is passed.
     */
    private void scrollBy(float dy) {
        int old = getCurrentValue();
        offset += dy;
        int count = getItemCount();
        // With 100 px rows, an offset of 40 plus dy 30 reaches 70, which is past 50. The previous
        // item moves to the centre and the offset becomes -30.
        while (offset > itemHeight / 2f) {
            if (!cyclic && currentIndex == 0) {
                // Non-cyclic at the first item, dragging stops at half a row of overscroll.
                offset = Math.min(offset, itemHeight / 2f);
                break;
            }
            currentIndex = (currentIndex - 1 + count) % count;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2f) {
            // Non-cyclic at the last item, the offset is held at half a row up.
            if (!cyclic && currentIndex == count - 1) {
                offset = Math.max(offset, -itemHeight / 2f);
                break;
            }
            currentIndex = (currentIndex + 1) % count;
            offset += itemHeight;
        }
        invalidate();
        // Listeners get one call per scrollBy, even if several items were stepped.
        notifyChanged(old);
    }

    private void snap() {
        justSnapping = true;
        lastScrollerY = 0;
        // Animates the offset to 0 over 200 ms. The distance is cut to whole pixels, and
        // computeScroll passes the deltas through scrollBy.
        scroller.startScroll(0, 0, 0, (int) -offset, 200);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemCount() <= 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops a running fling or snap so the finger takes over from the current
                // position.
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastY);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The unit of 1000 gives velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Fast releases fling, limited to one full pass of all items either way; slower
                // ones just settle on the nearest item.
                if (Math.abs(velocity) > minFlingVelocity) {
                    justSnapping = false;
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * getItemCount(),
                            itemHeight * getItemCount());
                    invalidate();
                } else {
                    snap();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollerY);
            lastScrollerY = y;
            // When a fling ends, a snap follows so the wheel rests on a whole item. The finished
            // snap falls to postInvalidate, and the next call sees no scroll and stops.
            if (scroller.isFinished() && !justSnapping) {
                snap();
            } else {
                postInvalidate();
            }
        }
    }
}

/*
 * List view that paints a letter index strip along its right edge and turns touches on it into
 * jumps. The labels and target positions come from the adapter's FastScrollSectionList.
 * dispatchDraw lays the labels out in equal slices of the view height, and onTouchEvent maps the
 * touch y to the same slice. A gesture that starts on the strip stays captured until it ends, and
 * search mode or another adapter type turns the strip off.
 */
package com.galmetra.bus.consumer.widget.fastscrolllist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galmetra.bus.consumer.adapter.CityListAdapter;

/**
 * 城市列表：右侧画出字母索引，按住索引跳到对应字母的第一座城市。
 * The index comes from CityListAdapter.getSectionList() and is hidden in search mode, where the
 * list shows plain search results without sections.
 */
public class CityListView extends ListView {

    private boolean inSearchMode;
    private boolean touchingIndex;
    private final Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indexBackground = new Paint();
    /**
     * Width of the index strip, 24 dp converted to pixels in the constructor.
     */
    private final float indexWidth;

    public CityListView(Context context) {
        this(context, null);
    }

    public CityListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public CityListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        indexWidth = 24 * density;
        indexPaint.setColor(0xFF666666);
        indexPaint.setTextAlign(Paint.Align.CENTER);
        indexPaint.setTextSize(12 * density);
        indexBackground.setColor(0x22000000);
    }

    /**
     * Search mode hides the letter index.
     */
    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
        // Clears any capture in progress, so a gesture started before the switch is not treated as
        // an index drag.
        touchingIndex = false;
        invalidate();
    }

    private FastScrollSectionList getSectionList() {
        ListAdapter adapter = getAdapter();
        // Returns null in search mode or for any adapter that is not a CityListAdapter; this
        // disables both drawing and touch handling of the index.
        if (inSearchMode || !(adapter instanceof CityListAdapter)) {
            return null;
        }
        return ((CityListAdapter) adapter).getSectionList();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        FastScrollSectionList sectionList = getSectionList();
        if (sectionList == null) {
            return;
        }
        String[] sections = sectionList.getSections();
        if (sections.length == 0) {
            return;
        }
        float left = getWidth() - indexWidth;
        if (touchingIndex) {
            canvas.drawRect(left, 0, getWidth(), getHeight(), indexBackground);
        }
        float cell = (float) getHeight() / sections.length;
        float centerX = left + indexWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            // Centres each label in its slice: with height 1000 and 25 sections a slice is 40.
            // Subtracting half of ascent plus descent shifts the baseline so the text centre lands
            // at 40 * i + 20.
            float y = cell * i + cell / 2 - (indexPaint.descent() + indexPaint.ascent()) / 2;
            canvas.drawText(sections[i], centerX, y, indexPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        FastScrollSectionList sectionList = getSectionList();
        if (sectionList != null) {
            String[] sections = sectionList.getSections();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Only ACTION_DOWN decides capture, so a drag that begins on the strip keeps
                // jumping even after the finger leaves it.
                touchingIndex = sections.length > 0 && ev.getX() >= getWidth() - indexWidth;
            }
            if (touchingIndex) {
                // Maps y to a slice: y 510 in a 1000-pixel view with 26 sections gives 13. The
                // clamp handles drags above or below the view.
                int section = (int) (ev.getY() / getHeight() * sections.length);
                section = Math.max(0, Math.min(sections.length - 1, section));
                setSelection(sectionList.getPositionForSection(section));
                if (ev.getAction() == MotionEvent.ACTION_UP
                        || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    touchingIndex = false;
                }
                invalidate();
                // Consumes the event so the list itself does not scroll during an index drag.
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}

/*
 * A ViewPager whose swiping can be switched off: while noScroll is set, both touch hooks return
 * false before the pager sees the event, so pages change only through code.
 */
package com.galmetra.bus.consumer.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can switch off swiping; pages then change only through setCurrentItem.
 */
public class CommonViewPager extends ViewPager {

    private boolean noScroll = false;

    public CommonViewPager(Context context) {
        super(context);
    }

    public CommonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 禁止手势滑动翻页
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false without calling super keeps the pager from taking the gesture away from
        // its children.
        if (noScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (noScroll) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}

package com.galmetra.bus.consumer.ui.order;

import android.support.v4.view.ViewPager;

/** A page reached by swiping checks its tab and moves the underline under it. */
class PageChangeListener implements ViewPager.OnPageChangeListener {

    private final TakeBusActivity activity;

    PageChangeListener(TakeBusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentTab = position;
        activity.selectTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

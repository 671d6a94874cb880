/*
 * Connects the tab RadioGroup to TakeBusActivity's ViewPager; PageChangeListener handles the other
 * direction.
 */
package com.galmetra.bus.consumer.ui.order;

import android.widget.RadioGroup;

import com.galmetra.bus.consumer.R;

/** A checked tab shows its page: take_bus page 0, history page 1. */
class TabCheckListener implements RadioGroup.OnCheckedChangeListener {

    private final TakeBusActivity activity;

    TabCheckListener(TakeBusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checked ids other than these two leave the page as it is.
        if (checkedId == R.id.take_bus) {
            activity.viewPager.setCurrentItem(0);
        } else if (checkedId == R.id.history) {
            activity.viewPager.setCurrentItem(1);
        }
    }
}

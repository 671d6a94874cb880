/*
 * Serves TakeBusActivity's ViewPager straight from the activity's fragments list, so the page
 * count and order follow that list.
 */
package com.galmetra.bus.consumer.ui.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.galmetra.bus.consumer.adapter.BaseFragmentPagerAdapter;

/**
 * The pages of TakeBusActivity: its fragments list, in order (0 current trips, 1 history).
 */
class BusPagerAdapter extends BaseFragmentPagerAdapter {

    private final TakeBusActivity activity;

    BusPagerAdapter(TakeBusActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) activity.fragments.get(position);
    }

    @Override
    public int getCount() {
        // Read on every call; under PagerAdapter rules, changing the list after it is attached
        // needs notifyDataSetChanged.
        return activity.fragments.size();
    }
}

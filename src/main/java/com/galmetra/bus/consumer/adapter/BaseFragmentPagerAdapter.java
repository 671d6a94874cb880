package com.galmetra.bus.consumer.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Base of the tab pagers. Subclasses give the page count and the fragment for each page; the
 * pages stay attached to the given FragmentManager while the pager keeps them.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

	public BaseFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
}

/*
 * Hosts two tabs in a pager under the child fragment manager, with RentBusFragment at index 0 and
 * EnterpriseBusFragment at index 1. Tab clicks and page changes both set the page, check the radio
 * button, color the labels, show the underline under the chosen tab and hide the soft keyboard.
 * The fragment list is built in onCreate, before onCreateView creates TabPagerAdapter over it, and
 * it can also be rebuilt from a bundle saved by the adapter.
 */
package com.galmetra.bus.consumer.ui.mainMenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.BaseFragmentPagerAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.widget.CommonViewPager;

import java.util.ArrayList;

/**
 * 包车fragment
 */
public class RentBusPagerFragment extends Fragment implements View.OnClickListener {
    private AQuery query;
    private RadioGroup tabGroup;
    private TabPagerAdapter pagerAdapter;
    private Activity activity;
    /**
     * Holds the bundle from the adapter's saveState, kept in this instance field rather than in
     * outState.
     */
    private Bundle savedState;
    private CommonViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private RentBusFragment rentBusFragment;
    private EnterpriseBusFragment enterpriseBusFragment;
    private int unselectedColor, selectedColor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = new AQuery(activity);

        // Reuses fragments only when the system passed saved state and this same object stored
        // savedState earlier; otherwise fresh fragments are made. The bundle must hold the two
        // fragments under f0 and f1, in tab order.
        if ((savedInstanceState != null) && (savedState != null)) {
            fragments = new ArrayList<Fragment>();
            rentBusFragment = (RentBusFragment) savedState.get("f0");
            enterpriseBusFragment = (EnterpriseBusFragment) savedState.get("f1");
            fragments.add(rentBusFragment);
            fragments.add(enterpriseBusFragment);
        } else {
            createFragments();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rent_enterprise_bus, container, false);
        // Unselected tab labels use light gray and the selected one uses orange.
        unselectedColor = activity.getResources().getColor(R.color.light_gray_sheet);
        selectedColor = activity.getResources().getColor(R.color.common_orange);
        tabGroup = (RadioGroup) view.findViewById(R.id.my_bus);
        // Starts on the rent tab, matching setCurrentItem(0) below.
        tabGroup.check(R.id.rent_bus);
        viewPager = (CommonViewPager) view.findViewById(R.id.pager);
        // The child fragment manager makes the pages nested fragments, so RentBusFragment has the
        // parent fragment its getRootFragment requires.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // String.hashCode is deterministic, so the pager gets the same id on every inflation.
        viewPager.setId("VP".hashCode());
        viewPager.setCurrentItem(0);
        viewPager.setNoScroll(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound here, after onCreateView has assigned viewPager.
        bindTabListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the adapter's state in the field that onCreate checks; nothing is added to
        // outState.
        savedState = (Bundle) pagerAdapter.saveState();
    }

    @Override
    public void onClick(View v) {
        // Repeats the same steps as selectTab for positions 0 and 1.
        switch (v.getId()) {
            case R.id.rent_bus:
                viewPager.setCurrentItem(0);
                tabGroup.check(R.id.rent_bus);
                query.id(R.id.rent_bus).textColor(selectedColor);
                query.id(R.id.enterprise_bus).textColor(unselectedColor);
                query.id(R.id.bottom_line_left).visibility(View.VISIBLE);
                query.id(R.id.bottom_line_right).visibility(View.GONE);
                hideKeyboard();
                break;
            case R.id.enterprise_bus:
                viewPager.setCurrentItem(1);
                tabGroup.check(R.id.enterprise_bus);
                query.id(R.id.rent_bus).textColor(unselectedColor);
                query.id(R.id.enterprise_bus).textColor(selectedColor);
                query.id(R.id.bottom_line_left).visibility(View.GONE);
                query.id(R.id.bottom_line_right).visibility(View.VISIBLE);
                hideKeyboard();
                break;
            default:
                break;
        }
    }

    /**
     * The list order is the page order: RentBusFragment first, EnterpriseBusFragment second.
     */
    private void createFragments() {
        fragments = new ArrayList<>();
        rentBusFragment = new RentBusFragment();
        enterpriseBusFragment = new EnterpriseBusFragment();
        fragments.add(rentBusFragment);
        fragments.add(enterpriseBusFragment);
    }

    private void bindTabListeners() {
        query.id(R.id.rent_bus).clicked(this);
        query.id(R.id.enterprise_bus).clicked(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page changes reach selectTab, whose setCurrentItem call targets the page that is
                // already selected.
                selectTab(position);
            }
        });
    }

    private void selectTab(int position) {
        switch (position) {
            case 0:
                viewPager.setCurrentItem(0);
                tabGroup.check(R.id.rent_bus);
                query.id(R.id.rent_bus).textColor(selectedColor);
                query.id(R.id.enterprise_bus).textColor(unselectedColor);
                query.id(R.id.bottom_line_left).visibility(View.VISIBLE);
                query.id(R.id.bottom_line_right).visibility(View.GONE);
                hideKeyboard();
                break;

            case 1:
                viewPager.setCurrentItem(1);
                tabGroup.check(R.id.enterprise_bus);
                query.id(R.id.rent_bus).textColor(unselectedColor);
                query.id(R.id.enterprise_bus).textColor(selectedColor);
                query.id(R.id.bottom_line_left).visibility(View.GONE);
                query.id(R.id.bottom_line_right).visibility(View.VISIBLE);
                hideKeyboard();
                break;
            default:
                break;
        }
    }

    public void hideKeyboard() {
        // Hides the keyboard only if some view in the activity has focus, because the window token
        // comes from that view. HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it
        // explicitly.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }


    /**
     * Inner class that reads the outer fragments list, so the list must exist before the adapter
     * is queried; the count is the list's size, two here.
     */
    public class TabPagerAdapter extends BaseFragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

    }

}

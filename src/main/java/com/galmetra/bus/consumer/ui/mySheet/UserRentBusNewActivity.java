/*
 * Hosts two tabs, charter orders and enterprise buses, as fragments in a pager under a radio-group
 * header. The fragment list must be built in onCreate before initViews creates the pager adapter,
 * because the adapter reads that list for its count and its items. The "page" extra picks the
 * starting tab: "1" opens the enterprise tab and anything else opens the charter tab. After that,
 * header clicks and pager page changes both bring the checked button, label colors and underline
 * into line with the selected page.
 */
package com.galmetra.bus.consumer.ui.mySheet;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.BaseFragmentPagerAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.widget.CommonViewPager;

import java.util.ArrayList;

public class UserRentBusNewActivity extends FragmentActivity implements View.OnClickListener{

    private AQuery aQuery;
    private Context context;
    private CommonViewPager viewPager;
    private String pageType;
    /**
     * The orange color marks the selected tab label and the light gray one marks the other;
     * onCreate reads both before initViews uses them.
     */
    private int orangeColor;
    private int lightGrayColor;
    private RadioGroup tabGroup;

    private RentBusFragment rentFragment;
    private EnterpriseBusFragment enterpriseFragment;
    private ArrayList<Fragment> fragments;
    private FragmentAdapter pagerAdapter;

    private Bundle savedState;
    public static final String ENTERPRICE_LIST_INFO ="enterprice_list_info";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_rent_bus_new);
        BusApplication.getInstance().registerActivity(this);
        aQuery = new AQuery(this);
        context = this;
        lightGrayColor=context.getResources().getColor(R.color.light_gray_sheet);
        orangeColor=context.getResources().getColor(R.color.common_orange_base);
        pageType = getIntent().getStringExtra("page");
        // When both bundles are present, the list is rebuilt from the fragments stored under keys
        // f0 and f1; otherwise new fragments are created.
        if (savedInstanceState != null && savedState != null) {
            fragments = new ArrayList<Fragment>();
            rentFragment = (RentBusFragment) savedState.get("f0");
            enterpriseFragment = (EnterpriseBusFragment) savedState.get("f1");
            fragments.add(rentFragment);
            fragments.add(enterpriseFragment);
        } else {
            initFragments();
        }
        initViews();
        initListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pager adapter's saved state in a field, and onCreate reads it back under keys
        // f0 and f1.
        savedState = (Bundle) pagerAdapter.saveState();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Each call resets the configuration to defaults before returning, so values such as font
        // scale fall back to their defaults for every resource lookup in this activity, including
        // the color reads in onCreate.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    private void initFragments() {
        fragments = new ArrayList<Fragment>();
        rentFragment = new RentBusFragment();
        enterpriseFragment = new EnterpriseBusFragment();
        // Order matters: index 0 is the charter fragment and index 1 the enterprise fragment,
        // matching the indexes used by setTab and onClick.
        fragments.add(rentFragment);
        fragments.add(enterpriseFragment);
    }

    private void initViews() {
        aQuery.id(R.id.title).text("包车");
        tabGroup = (RadioGroup) findViewById(R.id.my_order);

        viewPager = (CommonViewPager) findViewById(R.id.pager);
        pagerAdapter=new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Gives the pager a fixed id computed from the string's hash code, so the id is the same
        // on every run.
        viewPager.setId("VP".hashCode());
        viewPager.setNoScroll(true);

        // A missing extra reads as null, and "1".equals(null) is false, so it opens the charter
        // tab.
        if ("1".equals(pageType)) {
            viewPager.setCurrentItem(1);
            tabGroup.check(R.id.enterprise_bus);
            aQuery.id(R.id.rent_bus).textColor(lightGrayColor);
            aQuery.id(R.id.enterprise_bus).textColor(orangeColor);
            aQuery.id(R.id.bottom_line_left).visibility(View.GONE);
            aQuery.id(R.id.bottom_line_right).visibility(View.VISIBLE);
        } else {
            viewPager.setCurrentItem(0);
            tabGroup.check(R.id.rent_bus);
            aQuery.id(R.id.rent_bus).textColor(orangeColor);
            aQuery.id(R.id.enterprise_bus).textColor(lightGrayColor);
            aQuery.id(R.id.bottom_line_left).visibility(View.VISIBLE);
            aQuery.id(R.id.bottom_line_right).visibility(View.GONE);
        }
    }

    private void initListeners() {
        aQuery.id(R.id.back).clicked(this);
        aQuery.id(R.id.rent_bus).clicked(this);
        aQuery.id(R.id.enterprise_bus).clicked(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }
            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int position) {
                // Keeps the header in line with the pager whichever way the page was changed.
                setTab(position);
            }
        });
    }

    private void setTab(int index){
        // Indexes other than 0 and 1 fall through both cases and leave the header unchanged.
        switch (index) {
            case 0:
                viewPager.setCurrentItem(0);
                tabGroup.check(R.id.rent_bus);
                aQuery.id(R.id.rent_bus).textColor(orangeColor);
                aQuery.id(R.id.enterprise_bus).textColor(lightGrayColor);
                aQuery.id(R.id.bottom_line_left).visibility(View.VISIBLE);
                aQuery.id(R.id.bottom_line_right).visibility(View.GONE);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                tabGroup.check(R.id.enterprise_bus);
                aQuery.id(R.id.rent_bus).textColor(lightGrayColor);
                aQuery.id(R.id.enterprise_bus).textColor(orangeColor);
                aQuery.id(R.id.bottom_line_left).visibility(View.GONE);
                aQuery.id(R.id.bottom_line_right).visibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The tab cases repeat setTab's updates for indexes 0 and 1; back simply finishes the
        // activity.
        switch (v.getId()) {
            case R.id.rent_bus:
                viewPager.setCurrentItem(0);
                tabGroup.check(R.id.rent_bus);
                aQuery.id(R.id.rent_bus).textColor(orangeColor);
                aQuery.id(R.id.enterprise_bus).textColor(lightGrayColor);
                aQuery.id(R.id.bottom_line_left).visibility(View.VISIBLE);
                aQuery.id(R.id.bottom_line_right).visibility(View.GONE);
                break;
            case R.id.enterprise_bus:
                viewPager.setCurrentItem(1);
                tabGroup.check(R.id.enterprise_bus);
                aQuery.id(R.id.rent_bus).textColor(lightGrayColor);
                aQuery.id(R.id.enterprise_bus).textColor(orangeColor);
                aQuery.id(R.id.bottom_line_left).visibility(View.GONE);
                aQuery.id(R.id.bottom_line_right).visibility(View.VISIBLE);
                break;
            case R.id.back:
                finish();
                break;
        }
    }
    public void hideKeyboard() {
        // The keyboard is hidden only when some view has focus, since its window token is needed
        // for the call.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Reads the activity's fragments field on each call, so it follows whichever list onCreate
     * assigned; valid positions are 0 and 1.
     */
    public class FragmentAdapter extends BaseFragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}

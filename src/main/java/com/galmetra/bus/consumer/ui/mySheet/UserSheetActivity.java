/*
 * Shows the user's ticket sheet as two swipeable pages, current tickets on page 0 and bus history
 * on page 1, each backed by one fragment. onCreate either reuses the fragments the system restored
 * or builds new ones, then wires a pager adapter that reads the activity's fragment list. Tab
 * clicks and page swipes both end in the same updates: the pager position, the radio check, the
 * tab colours and the underline. A broadcast receiver registered in onCreate and removed in
 * onDestroy forwards refund-status and refresh events to the page-0 fragment.
 */
package com.galmetra.bus.consumer.ui.mySheet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.BaseFragmentPagerAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.widget.CommonViewPager;

import java.util.ArrayList;

public class UserSheetActivity extends FragmentActivity implements View.OnClickListener
{
    private AQuery query;
    private int orangeColor;
    private int lightGrayColor;
    private Context context;
    private CommonViewPager viewPager;
    private RadioGroup routeGroup;
    private UserSheetPagerAdapter pagerAdapter;
    private int windowWidth = 0;
    private int selectedIndex = 0;
    private ArrayList<Fragment> fragments;
    private SheetTicketFragment takeBusFragment;
    private MyBusListFragment historyFragment;
    private String busLine;
    private String backTarget = "";
    /**
     * Dispatches on the action: "change_refund_status" passes the intent to the page-0 fragment's
     * onTicketResult, and "show_pushed_order_refresh" makes it reload its tickets. Both branches
     * of onCreate assign takeBusFragment before the receiver is registered.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() { // 接收广播消息，更新状态
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("change_refund_status")) {
                takeBusFragment.onTicketResult(intent);
            } else if (action.equals("show_pushed_order_refresh")){
                takeBusFragment.reloadTickets();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sheet);
        BusApplication.getInstance().registerActivity(this);
        query = new AQuery(this);
        context = this;

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, so backTarget's "" default is
        // replaced by null in that case.
        busLine = intent.getStringExtra("busline");
        backTarget = intent.getStringExtra("back");

        // These reads go through the overridden getResources below, so each one first resets the
        // configuration.
        lightGrayColor = context.getResources().getColor(R.color.common_light_gray);
        orangeColor = context.getResources().getColor(R.color.common_orange_base);

        // After a restart the fragments the system restored are found under the tags the pager
        // adapter gave them; otherwise new ones are made. f0 and f1 must stay in page order, 0
        // then 1.
        if(savedInstanceState != null)
        {
            FragmentManager fm = getSupportFragmentManager();
            takeBusFragment = (SheetTicketFragment)fm.findFragmentByTag("android:switcher:" + "VP".hashCode() + ":0");
            historyFragment = (MyBusListFragment)fm.findFragmentByTag("android:switcher:" + "VP".hashCode() + ":1");
        }
        // If either tag lookup fails, both fragments are made anew, so the list never mixes a
        // restored fragment with a new one.
        if(takeBusFragment == null || historyFragment == null)
        {
            initFragments();
        }
        else
        {
            fragments = new ArrayList<Fragment>();
            fragments.add(takeBusFragment);
            fragments.add(historyFragment);
        }

        // Must run after the fragment list is filled, because the adapter created in initViews
        // reads that list for its count and its items.
        initViews();
        initListeners();
        // Registered once per onCreate and paired with the unregister in onDestroy.
        IntentFilter statusChanged = new IntentFilter("change_refund_status");
        registerReceiver(statusReceiver, statusChanged);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
    }

    @Override
    public Resources getResources()
    {
        // Each call resets the shared Resources to a default Configuration, for example fontScale
        // back to 1, before returning it. Every resource lookup in this activity pays that cost.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }

    private void initFragments()
    {
        fragments = new ArrayList<Fragment>();
        takeBusFragment = new SheetTicketFragment();
        historyFragment = new MyBusListFragment();
        fragments.add(takeBusFragment);
        fragments.add(historyFragment);
    }
    private void initViews()
    {
        query.id(R.id.title).text(getString(R.string.my_take_bus_route));
        windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        routeGroup = (RadioGroup) findViewById(R.id.my_route);
        viewPager = (CommonViewPager)findViewById(R.id.pager);
        pagerAdapter = new UserSheetPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // This id has to match the "VP".hashCode() used in onCreate's tag lookups. If it differed,
        // restored fragments would not be found and new ones would be made.
        viewPager.setId("VP".hashCode());
        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 1 keeps both fragments alive while either one is shown.
        viewPager.setOffscreenPageLimit(1);
    }

    private void initListeners()
    {
        query.id(R.id.take_bus).clicked(this);
        query.id(R.id.history).clicked(this);
        query.id(R.id.back).clicked(this);

        // Swipes route through selectPage, so the tab styling follows the pager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i2)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
                selectPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }

        });
    }


    public void close(){
        finish();
    }

    // 切换到指定页并更新选项卡样式
    private void selectPage(int pageIndex)
    {
        // Only indices 0 and 1 are handled; any other value leaves the pager and the tabs
        // unchanged.
        switch(pageIndex)
        {
            case 0:
                viewPager.setCurrentItem(0);
                routeGroup.check(R.id.take_bus);
                query.id(R.id.take_bus).textColor(orangeColor);
                query.id(R.id.history).textColor(lightGrayColor);
                query.id(R.id.bottom_line_left).visibility(View.VISIBLE);
                query.id(R.id.bottom_line_right).visibility(View.GONE);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                routeGroup.check(R.id.history);
                query.id(R.id.take_bus).textColor(lightGrayColor);
                query.id(R.id.history).textColor(orangeColor);
                query.id(R.id.bottom_line_left).visibility(View.GONE);
                query.id(R.id.bottom_line_right).visibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity. The method returns false for every key, so no key event is
        // reported as consumed.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK: //监控/拦截/屏蔽返回键
                finish();
                break;

        }
        return false;
    }



    @Override
    public void onClick(View v)
    {
        // The take_bus and history branches repeat selectPage's cases 0 and 1. When setCurrentItem
        // actually changes the page, onPageSelected runs selectPage as well.
        switch(v.getId())
        {
            case R.id.take_bus:
                viewPager.setCurrentItem(0);
                routeGroup.check(R.id.take_bus);
                query.id(R.id.take_bus).textColor(orangeColor);
                query.id(R.id.history).textColor(lightGrayColor);
                query.id(R.id.bottom_line_left).visibility(View.VISIBLE);
                query.id(R.id.bottom_line_right).visibility(View.GONE);
                break;
            case R.id.history:
                viewPager.setCurrentItem(1);
                routeGroup.check(R.id.history);
                query.id(R.id.take_bus).textColor(lightGrayColor);
                query.id(R.id.history).textColor(orangeColor);
                query.id(R.id.bottom_line_left).visibility(View.GONE);
                query.id(R.id.bottom_line_right).visibility(View.VISIBLE);
                break;
            case R.id.back:
                finish();
                break;

        }
    }

    /**
     * Index order in the outer fragments list is the page order. It must also match the ":0" and
     * ":1" suffixes that onCreate uses to find restored fragments.
     */
    public class UserSheetPagerAdapter extends BaseFragmentPagerAdapter
    {
        public UserSheetPagerAdapter(FragmentManager paramFragmentManager)
        {
            super(paramFragmentManager);

        }

        @Override
        public int getCount(){
            // Reads the activity's list at call time, so the list must exist before setAdapter is
            // called.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int paramInt)
        {
            return fragments.get(paramInt);
        }
    }

}

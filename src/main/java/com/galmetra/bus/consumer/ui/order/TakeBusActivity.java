/*
 * Hosts two pages, the ticket page and the history page, in a CommonViewPager with a RadioGroup of
 * tabs and an underline view. onCreate builds or restores the two fragments, and initViews sets up
 * the title, tabs and adapter. bindListeners connects the back button, the tab group and the pager
 * to listener classes that hold this activity. selectTab checks the matching radio button and
 * moves the underline.
 */
package com.galmetra.bus.consumer.ui.order;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.ui.mySheet.MyBusListFragment;
import com.galmetra.bus.consumer.ui.mySheet.SheetTicketFragment;
import com.galmetra.bus.consumer.widget.CommonViewPager;

import java.util.ArrayList;

/**
 * 乘车线路
 */
public class TakeBusActivity extends FragmentActivity {
	
	/**
	 * Set from the pager adapter's saved state in onSaveInstanceState and read in onCreate.
	 */
	private Bundle savedState;

	private AQuery viewFinder;
	CommonViewPager viewPager; // 页卡内容
	private BusPagerAdapter pagerAdapter;
	ArrayList fragments;

	private SheetTicketFragment takeBusFragment;
	private MyBusListFragment historyFragment;
		
	private RadioGroup tabGroup;

	TextView bottomLine;

	private String busLine;
	
	int currentTab = 0;
	int screenWidth = 0;
	
	/**
	 * Moves the underline into the chosen half of the screen, a quarter of the screen wide and
	 * centred in that half. Example: width 1080 gives 135–405 for tab 0 and 675–945 for tab 1.
	 * Tabs other than 0 and 1 check no button but still move the line.
	 */
	void selectTab(int tab) {
		switch (tab) {
		case 0:
			tabGroup.check(R.id.take_bus);
			break;
		case 1:
			tabGroup.check(R.id.history);
			break;
		}
		
		
		int left = (screenWidth / 8) + (screenWidth * tab / 2);
		int right = (screenWidth / 4) + left;
		bottomLine.layout(left, 0, right, bottomLine.getHeight());
	}
	
	private void initFragments() {
		
		fragments = new ArrayList();
		
		takeBusFragment = new SheetTicketFragment();
		historyFragment = new MyBusListFragment();
		
		fragments.add(takeBusFragment);
		fragments.add(historyFragment);
	}
	private void initViews() {
		viewFinder.id(R.id.tv_title).text(getString(R.string.my_take_bus_route));
		viewFinder.id(R.id.tv_left).visibility(View.VISIBLE);
		
		// selectTab computes the underline from screenWidth, so it must be set here first.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth(); // 获取屏幕分辨率宽度
		tabGroup = (RadioGroup) findViewById(R.id.my_route);
		viewPager = (CommonViewPager) findViewById(R.id.pager);	
		bottomLine = (TextView) findViewById(R.id.bottom_line);
		
		pagerAdapter= new BusPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setId("VP".hashCode());		
		viewPager.setCurrentItem(currentTab);
	}

	private void bindListeners() {		
		viewFinder.id(R.id.layout_left).clicked(new BackClickListener(this));
		tabGroup.setOnCheckedChangeListener(new TabCheckListener(this));
		
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_take_bus);
		
		viewFinder = new AQuery(this);
		
		busLine = getIntent().getStringExtra("busline");
		
		// Fragments are taken from savedState only when both the restored bundle and this field
		// are present; otherwise new ones are created.
		if(savedInstanceState == null|| savedState==null){
			initFragments();
		}else{
			fragments = new ArrayList();
			takeBusFragment = (SheetTicketFragment) savedState.get("f0");
			historyFragment = (MyBusListFragment) savedState.get("f1");
			fragments.add(takeBusFragment);
			fragments.add(historyFragment);
		}
		
		initViews();
		bindListeners();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The adapter's state is kept in a field, not written into outState.
		savedState = (Bundle) pagerAdapter.saveState(); // 保存fragment到savedState
	}

}

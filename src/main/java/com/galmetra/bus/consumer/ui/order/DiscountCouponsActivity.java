/*
 * Grid of the user's discount coupons. onCreate reads an optional mode from the Intent, binds the
 * grid to an adapter over the coupons list, shows the loading state and fetches coupons through
 * ConsumerApi. The error layout and the empty layout get different click listeners, and
 * loadCoupons is package-private so classes in this package can call it.
 */
package com.galmetra.bus.consumer.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.query.ViewHelper;
import com.galmetra.bus.common.widget.WarpContentGridView;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.CouponAdapter;
import com.galmetra.bus.consumer.api.ConsumerApi;
import com.galmetra.bus.consumer.ui.BusgeRefreshBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DiscountCouponsActivity extends BusgeRefreshBaseActivity {
	Context context;
	CouponAdapter couponAdapter;
	private WarpContentGridView couponGrid;
	List coupons = new ArrayList();
	private ViewHelper finder;
	/**
	 * Stays 0 unless the launching Intent carries "discount_coupons_mode"; being package-private,
	 * it can be read by classes in this package.
	 */
	int couponMode = 0;
	
	Handler handler = new CouponHandler(this);
	
	private void initViews() {
		finder.find(R.id.tv_title).text((CharSequence)getString(R.string.discount_coupons));
		finder.find(R.id.tv_left).visibility(View.VISIBLE);
		bindViews();
		couponGrid = (WarpContentGridView)findViewById(R.id.coupons_gridview);
		couponGrid.setEmptyView(getEmptyLayout());
		// The adapter is given the same list object this activity holds, which starts empty rather
		// than null.
		couponAdapter = new CouponAdapter(context, coupons);
		couponGrid.setAdapter(couponAdapter);
	}
	
	private void initListeners() {
		finder.find(R.id.layout_left).clicked(new CouponBackClickListener(this));
		getErrorLayout().setOnClickListener(new CouponRetryClickListener(this));
		getEmptyLayout().setOnClickListener(new CouponEmptyClickListener(this));
		couponGrid.setOnItemClickListener(new CouponItemClickListener(this));
	}
	
	final void loadCoupons() {
		ConsumerApi.getCoupons(new CouponsCallback(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_coupons);
		context = this;
		finder = new ViewHelper(this);
		Intent intent = getIntent();
		if(intent.hasExtra("discount_coupons_mode")) {
			this.couponMode = intent.getIntExtra("discount_coupons_mode", 0);
		}
		initViews();
		initListeners();
		showLoading(true);
		loadCoupons();
	}
}

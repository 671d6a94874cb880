/*
 * Keeps a screen's loading, content and error layouts so that exactly one of them is visible at a
 * time. It also exposes an empty layout and an initialized flag through getters. bindViews looks
 * the layouts up by id, so it must run after the content view is set and before showLoading or
 * showError.
 */
package com.galmetra.bus.consumer.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.R;

public class BusgeRefreshBaseActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The flag is set here and by markInitialized; nothing in this class sets it back to
		// false.
		initialized = true;
	}

	private LinearLayout loadingLayout;
	private LinearLayout contentLayout;
	private LinearLayout errorLayout;
	/**
	 * Passing true shows only the loading layout, and false shows only the content layout. If the
	 * content or error layout was never bound, it logs and returns without changing anything.
	 */
	public void showLoading(boolean mode) {
		if (contentLayout == null) {
			Logger.log("NULL", "contentLayout IS NULL");
			return;
		}
		if (errorLayout == null) {
			Logger.log("NULL", "failedLayout IS NULL");
			return;
		}
		if (mode) {
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		}
	}
	public void bindViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.data_load);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		errorLayout = (LinearLayout) findViewById(R.id.empty_error);
		emptyLayout = (LinearLayout) findViewById(R.id.list_empty);
	}

	/**
	 * Unlike showLoading, this does not check whether the views are bound.
	 */
	public void showError() {
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}
	public LinearLayout getErrorLayout() {
		return errorLayout;
	}
	public LinearLayout getEmptyLayout() {
		return emptyLayout;
	}
	private LinearLayout emptyLayout;
	/**
	 * This is null, not false, until onCreate or markInitialized sets it, so callers unboxing
	 * getInitialized() earlier get an exception.
	 */
	private Boolean initialized;
	public Boolean getInitialized()
	{
		return initialized;
	}
	public void markInitialized(){
		initialized = true;
	}
}

/*
 * Screen for looking up bus lines. On creation it binds the title bar, two lists and a search box,
 * then fetches hot lines through ConsumerApi. Text changes and item clicks are wired to helper
 * listener classes that receive this activity. Keyword searches go out through searchLines and
 * their replies come back through SearchLinesCallback, while gotoLogin opens LoginActivity. The
 * hot-line list and the result list are separate ListViews, and the result list shows the empty
 * layout when its adapter has no rows.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.DirectSearchAdapter;
import com.galmetra.bus.consumer.adapter.HotSearchAdapter;
import com.galmetra.bus.consumer.api.ConsumerApi;
import com.galmetra.bus.consumer.ui.BaseActivity;
import com.galmetra.bus.consumer.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class LineSearchActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView hotListView;
	LinearLayout hotLayout;
	EditText searchKey;
	ListView searchListView;
	HotSearchAdapter hotAdapter;
	DirectSearchAdapter searchAdapter;
	/**
	 * Both lists are package-private, so classes in this package that hold the activity can reach
	 * them; they start as empty lists, not null.
	 */
	List hotLines = new ArrayList();
	List searchResults = new ArrayList();
	String keyword;
	Context context;
	/**
	 * Built when the activity object is constructed, before onCreate runs, so it already exists
	 * when any helper created later with this activity is called.
	 */
	Handler handler = new LineSearchHandler(this);
	
	private void initViews() {
		getViewHelper().find(R.id.tv_left).textRes(R.string.back).visibility(View.VISIBLE);
		getViewHelper().find(R.id.tv_title).textRes(R.string.reside_search);
		hotListView = (ListView) findViewById(R.id.line_hot_listview);
		searchListView = (ListView) findViewById(R.id.line_search_listview);
		searchKey = (EditText) findViewById(R.id.search_key);
		hotLayout = (LinearLayout) findViewById(R.id.search_line_hot_layout);
		LinearLayout emptyLayout = (LinearLayout)findViewById(R.id.empty);
		searchListView.setEmptyView(emptyLayout);
	}

	private void initAdapters() {
		hotAdapter = new HotSearchAdapter(context);
		hotListView.setAdapter(hotAdapter);
		searchAdapter = new DirectSearchAdapter(context);
		searchListView.setAdapter(searchAdapter);
	}
	
	private void initListeners() {
		getViewHelper().find(R.id.layout_left).clicked(this);
		searchKey.addTextChangedListener(new SearchTextWatcher(this));
		hotListView.setOnItemClickListener(new HotLineClickListener(this));
		searchListView.setOnItemClickListener(new SearchLineClickListener(this));
	}

	/**
	 * Package-private and final so helper classes in the package can start a search; the keyword
	 * goes to ConsumerApi unchanged, and each call starts a new request.
	 */
	final void searchLines(String keyword) {
		ConsumerApi.searchLines(keyword, new SearchLinesCallback(this));
	}

	final void gotoLogin() {
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);
	}
	
	private void loadHotLines() {
		ConsumerApi.getHotLines(new HotLinesCallback(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_line);
		// context must be set before initAdapters, which passes it to both adapters; views are
		// found first so the adapters and listeners have lists to attach to.
		context = this;
		initViews();
		initAdapters();
		initListeners();
		loadHotLines();
	}
}

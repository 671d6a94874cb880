/*
 * Lets the user pick a city from the full list loaded through CityDataManager and narrow it with a
 * search box. Each text change cancels any unfinished CitySearchTask and starts a new one. The
 * task filters allCities off the main thread by uppercase spelling prefixes or by name prefix,
 * then on the main thread points the adapter at either the matches or the full list. Tapping an
 * item stamps its recent time and finishes with the city code in EXTRA_CITY_CODE. Dragging the
 * list hides the keyboard.
 */
package com.galmetra.bus.consumer.common;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.CityListAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.citydata.CityDataManager;
import com.galmetra.bus.consumer.model.PageQuery;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.InputMethodUtils;
import com.galmetra.bus.consumer.widget.fastscrolllist.CityListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市
 * 
 */
public class SelectCityActivity extends BusgeBusBaseActivity implements
        View.OnTouchListener {

	/**
	 * Also used as the result code in selectCity, so a caller has to compare resultCode with this
	 * value rather than with RESULT_OK.
	 */
	public static final int REQUEST_CODE = 101;
	public static final String EXTRA_CITY_CODE = "cityCode"; // 存放返回值的intent的标签

	private AQuery aQuery;
	private Context mContext;
	private EditText searchInput; // 输入框
	private LinearLayout emptyView;
	private CityListView cityListView;
	private CityListAdapter adapter;

	/**
	 * Guards the adapter swap in updateList.
	 */
	private Object lock = new Object();

	List<PageQuery> searchResults;
	List<PageQuery> allCities;

	/**
	 * Written by filterCities on a background thread and read by updateList on the main thread.
	 */
	boolean searchMode = false;

	// 查找城市后台任务
	private CitySearchTask searchTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_activity);

		mContext = this;
		aQuery = new AQuery(this);

		aQuery.id(R.id.title).text(R.string.select_city);

		searchInput = (EditText) this.findViewById(R.id.select_city);
		cityListView = (CityListView) this.findViewById(R.id.city_listview);
		searchResults = new ArrayList<PageQuery>();
		// Loaded on the main thread. The manager serves later calls from its cache once a
		// non-empty list has been loaded.
		allCities = CityDataManager.getInstance().getAllCities(mContext);
		adapter = new CityListAdapter(this, allCities);
		emptyView = (LinearLayout) this.findViewById(R.id.empty);
		cityListView.setEmptyView(emptyView);
		cityListView.setFastScrollEnabled(true);
		cityListView.setAdapter(adapter);
		adapter.setItemClickListener(new CityListAdapter.OnItemClickListener() {

			// The int the adapter passes in is used as a region_id for the lookup, for the
			// recent-time update and for the returned extra.
			@Override
			public void onItemClick(View view, int position) {
				String.valueOf(CityDataManager.getInstance()
				        .getCityByCode(mContext, position).getTotalCount());

				// 更新时间
				CityDataManager.getInstance().updateRecentTime(mContext,
				        position);

				selectCity(position);
			}
		});

		setupListeners();
	}

	private void setupListeners() {
		aQuery.id(R.id.back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				SelectCityActivity.this.finish();
			}
		});
		cityListView.setOnTouchListener(this);
		searchInput.addTextChangedListener(new CitySearchWatcher());
	}

	/**
	 * 选定城市返回
	 * 
	 */
	private void selectCity(int ctiyCode) {
		InputMethodUtils.hideKeyboard(searchInput, mContext);
		Intent resultIntent = new Intent();
		resultIntent.putExtra(EXTRA_CITY_CODE, ctiyCode);
		// The caller receives the code as an int extra under EXTRA_CITY_CODE.
		setResult(REQUEST_CODE, resultIntent);
		SelectCityActivity.this.finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the list still handles scrolling and taps itself.
		v.performClick();
		if (R.id.city_listview == v.getId()
		        && MotionEvent.ACTION_MOVE == event.getAction()) {
			InputMethodUtils.hideKeyboard(searchInput, mContext);
		}
		return false;
	}

	/**
	 * 查找城市数据
	 * 
	 */
	private class CitySearchTask extends AsyncTask<String, Void, String> {

		// Filled off the main thread; handed to the adapter only in updateList.
		private final List<PageQuery> found = new ArrayList<PageQuery>();

		@Override
		protected String doInBackground(String... arg0) {
			return filterCities(arg0);
		}

		@Override
		protected void onPostExecute(String result) {
			updateList(result);
		}

		protected String filterCities(String... args) {

			String result = null;
			// Each task is a new instance, so the list is already empty here unless a task is run
			// twice.
			found.clear();
			// Query is inputted query in search field.
			String query = args[0];
			// A blank query turns search mode off and leaves found empty, so updateList shows the
			// full list again.
			searchMode = query.length() > 0;
			if (searchMode) {
				for (PageQuery city : allCities) {
					// The query arrives trimmed and uppercased. The spellings are uppercased
					// before comparing, but the name is compared as stored. For example, typing
					// "sh" becomes "SH", which matches a label that starts with "sh".
					boolean matchInitial = city.getCategory().toUpperCase()
					        .startsWith(query)
					        || city.getLabel().toUpperCase().startsWith(query);
					boolean matchFull = city.getSearchText().startsWith(query);
					if (matchInitial || matchFull) {
						found.add(city);
					}
				}
			}
			return result;
		}

		protected void updateList(String result) {
			synchronized (lock) {
				if (SelectCityActivity.this.searchMode) {
					// found belongs to this task, so the adapter shows exactly what this run
					// collected.
					searchResults = found;
					SelectCityActivity.this.adapter.setHideSections(true);
					SelectCityActivity.this.adapter.setCities(searchResults);
					cityListView.setInSearchMode(true);
					SelectCityActivity.this.adapter.notifyDataSetChanged();
				} else {
					adapter.setCities(allCities);
					SelectCityActivity.this.adapter.setHideSections(false);
					cityListView.setInSearchMode(false);
					SelectCityActivity.this.adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 如果内容更新了就执行这个方法
	 * 
	 */
	public class CitySearchWatcher implements TextWatcher {
		/**
		 * 当内容更新后执行
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		        int count) {
			// Null or empty text leaves the query as "", which restores the full list. The list is
			// made visible only when there is text.
			String query = "";
			if ((s != null) && (s.toString().length() > 0)) {
				query = s.toString().trim().toUpperCase();
				cityListView.setVisibility(View.VISIBLE);
			}
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale search
			// never replaces the list.
			if ((searchTask != null)
			        && (!(searchTask.getStatus() == AsyncTask.Status.FINISHED))) {
				try {
					searchTask.cancel(true);
				} catch (Exception ex) {
				}
			}

			searchTask = new CitySearchTask();
			// On current Android, execute runs tasks one at a time on a shared serial executor.
			searchTask.execute(query);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		        int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}

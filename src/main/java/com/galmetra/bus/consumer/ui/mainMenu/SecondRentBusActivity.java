/*
 * Collects optional extras for a bus rental request, namely extra stops picked on a map search
 * screen and a remark of up to 140 characters, then passes them on to the next step together with
 * the route and trip details received from the previous screen. Picked stops build up in a shared
 * list that the adapter shows and the delete callback trims. On commit the list is joined into one
 * string. When the next step returns RESULT_OK, this screen reports RESULT_CODE_DONE to its own
 * caller and closes, so the whole flow unwinds.
 */
package com.galmetra.bus.consumer.ui.mainMenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.ActiveLocationAdapter;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.model.StringTriple;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.line.LineMapSearchActivity;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.List;

public class SecondRentBusActivity extends BusgeBusBaseActivity implements
		View.OnClickListener {

	private ScrollView searchScroll;
	private EditText remarkEdit;

	private static final int REQUEST_CODE_LOCATION = 30;

	private static final int REQUEST_CODE_THIRD_RENT = 28;

	/**
	 * Sent to this screen's caller when a started screen finishes with RESULT_OK.
	 */
	public static final int RESULT_CODE_DONE = 25;

	// Result code returned by the location search screen
	private static final int RESULT_CODE_LOCATION_PICKED = 65;
	private Context context;
	private LinearLayoutForListView locationListView;
	private ActiveLocationAdapter adapter;
	private AQuery query;
	/**
	 * locationStr is rebuilt from the list on each commit and cleared when a stop is deleted.
	 */
	private String locationStr = "", remark;
	private List<StringTriple> locations = new ArrayList<StringTriple>();
	private String startPlace, endPlace, startTime, endTime, rentWayStr,
			totalNum, busNum;
	private String startLonLat;
	private String endLonLat;
	private TextView countView;
	private int maxRemarkLength = 140;
	/**
	 * Written in onTextChanged and shown in afterTextChanged, so it starts at the full 140.
	 */
	private int remainingCount = maxRemarkLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_rent_bus);
		context = this;
		query = new AQuery(this);
		readIntentExtras();
		initViews();
		// Must run after initViews, because it attaches callbacks to the adapter and remarkEdit
		// that initViews creates.
		bindListeners();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK result closes this screen, whichever request produced it.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_CODE_DONE);
			finish();
		} else if (resultCode == RESULT_CODE_LOCATION_PICKED
				&& requestCode == REQUEST_CODE_LOCATION) {
			// 本页数据进行更新
			// 来源搜索
			Bundle bundle = data.getExtras();
			// This branch reads extras from data without a null check, so the search screen must
			// always send them with this result code.
			String placeName = bundle.getString("placeName");
			String longitude = bundle.getString("longitude");
			String latitude = bundle.getString("latitude");
			query.id(R.id.location_listview).visibility(View.VISIBLE);
			StringTriple triple = new StringTriple();
			triple.setFirst(placeName);
			triple.setSecond(longitude);
			triple.setThird(latitude);
			// Each pick is appended, so picking the same place twice adds it twice.
			locations.add(triple);
			adapter.setItems(locations);
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		query.id(R.id.title).text("选填");
		locationListView = (LinearLayoutForListView) findViewById(R.id.location_listview);
		adapter = new ActiveLocationAdapter(context);
		locationListView.setAdapter(adapter);
		countView = (TextView) findViewById(R.id.count);
		remarkEdit = (EditText) findViewById(R.id.remark);
		searchScroll = (ScrollView) findViewById(R.id.search_scroll);

		// No remark has been typed yet, so the counter starts at the full limit.
		countView.setText("" + maxRemarkLength);

		searchScroll.smoothScrollTo(0, 0);
	}

	private void readIntentExtras() {
		startPlace = getIntent().getStringExtra("startPlace");
		endPlace = getIntent().getStringExtra("endPlace");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		rentWayStr = getIntent().getStringExtra("rentWayStr");
		totalNum = getIntent().getStringExtra("totalNum");
		busNum = getIntent().getStringExtra("busNum");
		startLonLat = getIntent().getStringExtra("startLonLat");
		endLonLat = getIntent().getStringExtra("endLonLat");
	}

	private void bindListeners() {
		// 头部返回键
		getQuery().id(R.id.back).clicked(this);
		getQuery().id(R.id.add_layout).clicked(this);
		getQuery().id(R.id.rent_commit).clicked(this);
		adapter.setDeleteListener(new ActiveLocationAdapter.OnItemDeleteListener() {
			@Override
			public void onDelete(int position) {
				// Removes the stop at the adapter's position from the list that onActivityResult
				// hands to the adapter.
				locations.remove(position);
				adapter.notifyDataSetChanged();
				locationStr = "";
			}
		});

		remarkEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String newStr = s.toString();
				// When text goes over the limit (for example a 150-character paste), it is cut to
				// 140. The setText call fires onTextChanged again with 140 characters, and that
				// second call sets the counter to 0.
				if (newStr.length() > 140) {
					ToastUtils.showShort(context, context.getString(R.string.input_140characters_less));
					String temp = newStr.substring(0, 140);
					remarkEdit.setText(temp);
					remarkEdit.setSelection(temp.length());
				}
				// The remaining count is the limit minus the current length, so 30 typed
				// characters leave 110.
				if (remarkEdit.getText().length() <= maxRemarkLength) {
					remainingCount = maxRemarkLength
							- remarkEdit.getText().length();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				countView.setText("" + remainingCount);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_layout:
			startActivityForResult(new Intent(context,
					LineMapSearchActivity.class), REQUEST_CODE_LOCATION);
			break;
		case R.id.rent_commit:
			// Rebuild the location string from the current list on every commit
			locationStr = "";
			if (locations.size() > 0) {
				for (StringTriple location : locations) {
					locationStr += location.getFirst() + "@"
							+ location.getSecond() + "," + location.getThird()
							+ "|";
				}
				locationStr = locationStr.substring(0,
						locationStr.lastIndexOf("|"));
			}
			Intent intent = new Intent(context, ThirdRentBusActivity.class);
			remark = remarkEdit.getText().toString();

			intent.putExtra("locationStr", locationStr);
			intent.putExtra("remarkStr", remark);
			// 路线规划参数
			intent.putExtra("startPlace", startPlace);
			intent.putExtra("endPlace", endPlace);
			intent.putExtra("startLonLat", startLonLat);
			intent.putExtra("endLonLat", endLonLat);
			intent.putExtra("startTime", startTime);
			intent.putExtra("endTime", endTime);
			intent.putExtra("rentWayStr", rentWayStr);
			intent.putExtra("totalNum", totalNum);
			intent.putExtra("busNum", busNum);
			// onActivityResult handles what this returns. RESULT_OK closes this screen too.
			startActivityForResult(intent, REQUEST_CODE_THIRD_RENT);
			break;
		case R.id.back:
			// Closes without setting a result, so the caller never gets RESULT_CODE_DONE.
			finish();
			break;
		default:
			break;
		}
	}
}

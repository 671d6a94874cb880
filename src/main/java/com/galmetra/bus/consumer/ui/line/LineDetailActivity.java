/*
 * Shows a line's details: its stations, departure times, comments and favorite state. onCreate
 * reads the station list, current index, id, name and price from the intent, then requests the
 * full line through LineDetailCallback. After that it looks up the views, builds the three
 * adapters and sets the favorite checkbox from FavoriteRepository. refreshLineInfo copies the line
 * field into the distance label, time grid and comment list. It needs line to be set and the
 * adapters to be built. The handler is created in the constructor with a reference to this
 * activity.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.galmetra.bus.common.db.dao.favorite.FavoriteRepository;
import com.galmetra.bus.common.model.LineInfo;
import com.galmetra.bus.common.util.DateUtils;
import com.galmetra.bus.common.widget.HorizontalListView;
import com.galmetra.bus.common.widget.ListViewForScrollView;
import com.galmetra.bus.common.widget.WarpContentLineGridView;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.CommentAdapter;
import com.galmetra.bus.consumer.adapter.StationAdapter;
import com.galmetra.bus.consumer.adapter.TimeGridAdapter;
import com.galmetra.bus.consumer.api.ConsumerApi;
import com.galmetra.bus.consumer.data.user.UserSession;
import com.galmetra.bus.consumer.ui.BaseActivity;

import java.util.List;

/**
 * 线路详情界面
 * 
 */
public class LineDetailActivity extends BaseActivity implements View.OnClickListener {

	int lineId;
	Context context;
	String lineName;
	double ticketPrice;
	private ScrollView scrollView;
	LineInfo line;

	private StationAdapter stationAdapter;
	private HorizontalListView stationListView;

	private TimeGridAdapter timeAdapter;
	private WarpContentLineGridView timeGridView;

	private CommentAdapter commentAdapter;
	private ListViewForScrollView commentListView; // 评论列表

	private List<String> stations; // 线路的站点名
	/**
	 * Taken from the "current_index" extra and passed to the station adapter; it defaults to 0
	 * when the extra is missing.
	 */
	private int currentIndex = 0; // 当前位于站点的序列号
	CheckBox favoriteCheckBox; // 收藏

	Handler handler;

	public LineDetailActivity() {
		this.handler = new LineDetailHandler(this);
	}

	private void initViews() {
		viewHelper().find(R.id.tv_left).setText(R.string.back).setVisibility(View.VISIBLE);
		viewHelper().find(R.id.tv_title).setText(R.string.line_detail_titile);
		viewHelper().find(R.id.line_detail_name).setText(lineName);
		viewHelper().find(R.id.line_detail_price).setText(ticketPrice + "");
		stationListView = (HorizontalListView) findViewById(R.id.station_lv);
		timeGridView = (WarpContentLineGridView) findViewById(R.id.line_time_gridView);
		commentListView = (ListViewForScrollView) findViewById(R.id.line_comment_listview);
		scrollView = (ScrollView) findViewById(R.id.line_scrollview);
		favoriteCheckBox = (CheckBox) findViewById(R.id.line_detail_fave_chb);
	}

	private void requestLineDetail(int lineId) {
		ConsumerApi.getLineDetail(lineId, new LineDetailCallback(this));
	}

	private void initAdapters() {
		stationAdapter = new StationAdapter(this);
		stationAdapter.setStations(stations);
		stationAdapter.setCurrentIndex(currentIndex);
		stationListView.setAdapter(stationAdapter);

		timeAdapter = new TimeGridAdapter(this);
		timeGridView.setAdapter(timeAdapter);

		commentAdapter = new CommentAdapter(this);
		commentListView.setAdapter(commentAdapter);

		// The saved favorite state is read using the line id as a string and UserSession's user
		// id.
		final boolean isFav = FavoriteRepository.getInstance().isFavorite(context, lineId + "",
				UserSession.getInstance().getUserId());
		// The box is checked here, before bindListeners attaches FavoriteCheckedListener, so
		// setting its first state does not trigger that listener.
		favoriteCheckBox.setChecked(isFav);
	}

	private void bindListeners() {
		viewHelper().find(R.id.layout_left).setOnClickListener(this);
		timeGridView.setOnItemClickListener(new TimeItemClickListener(this));
		favoriteCheckBox.setOnCheckedChangeListener(new FavoriteCheckedListener(this));
	}

	/**
	 * Requires line to be non-null and initAdapters to have run, since it uses timeAdapter,
	 * commentAdapter and scrollView.
	 */
	final void refreshLineInfo() {
		viewHelper().find(R.id.line_detail_distance_time)
				.setText(DateUtils.formatDistanceTime(this, line.getDistance() + "", line.getTravelTime() + ""));
		timeAdapter.setData(line.getTimes());
		timeAdapter.notifyDataSetChanged();
		commentAdapter.setData(line.getComments());
		commentAdapter.notifyDataSetChanged();
		// Scrolls back to the top once the time and comment lists have been refilled.
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// When the screen started with request code 1004 returns RESULT_OK, this screen closes
		// too.
		if (resultCode == RESULT_OK && requestCode == 1004) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_detail);
		context = this;
		// If the extra is missing this is null, and it is passed to the station adapter as it is.
		stations = this.getIntent().getStringArrayListExtra("line_station_list");
		currentIndex = this.getIntent().getIntExtra("current_index", 0);

		lineId = this.getIntent().getIntExtra("line_id", 0);
		lineName = this.getIntent().getStringExtra("line_name");
		ticketPrice = this.getIntent().getDoubleExtra("line_price", 0);
		// The request is sent before the views and adapters exist, so any refreshLineInfo call it
		// leads to must not run until onCreate has finished.
		requestLineDetail(lineId);

		initViews();
		initAdapters();
		bindListeners();
	}
}

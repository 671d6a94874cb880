/*
 * Shows one stop location in two tabs: a photo with a description, and a Baidu street panorama at
 * the coordinates passed in the intent. onCreate sets up the shared BMapManager, reads longitude,
 * latitude, description, routeName and the photo path from the intent, then builds the views and
 * listeners. onClick switches tabs by toggling visibility and label colours. A panorama load error
 * reaches the UI through a worker thread that posts message 0 to handler, which swaps in the
 * no-data view.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.androidquery.callback.AjaxStatus;
import com.galmetra.bus.consumer.androidquery.callback.BitmapAjaxCallback;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.Logger;

public class LocationMapActivity extends BusgeBusBaseActivity implements
		View.OnClickListener {

	private Context context;
	private String longitude;
	private String latitude;
	private String description;
	private String routeName;
	private String picUrl;
	private SweetAlertDialog loadingDialog;
	private int grayColor;
	private int orangeColor;

	private AQuery query;
	private RadioGroup tabGroup;
	private ImageView locationImage;
	private PanoramaView panoramaView;
	private View noDataView;
	private View locationMess;
	private Thread loadThread;

	/**
	 * Created on the main thread, so message 0 from the panorama error path changes views there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 全景加载失败，显示无数据
			case 0:
				query.id(R.id.map_data).visibility(View.GONE);
				query.id(R.id.no_data).visibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusApplication.getInstance().registerActivity(this);
		// Called before setContentView so the application's BMapManager exists when the layout's
		// panorama view is inflated.
		initApplication();
		query = new AQuery(this);
		context = this;
		setContentView(R.layout.activity_location_map);
		longitude = getIntent().getStringExtra("longitude");
		latitude = getIntent().getStringExtra("latitude");
		description = getIntent().getStringExtra("description");
		routeName = getIntent().getStringExtra("routeName");
		picUrl = getIntent().getStringExtra("locationPositionPic");

		grayColor = context.getResources().getColor(
				R.color.common_light_gray);
		orangeColor = context.getResources().getColor(
				R.color.common_orange_base);

		initViews();
		bindListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		panoramaView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		panoramaView.onResume();
	}

	@Override
	protected void onDestroy() {
		panoramaView.destroy();
		super.onDestroy();
	}

	private void initApplication() {
		BusApplication app = (BusApplication) getApplication();
		// The manager lives on the application and is created only once, so later screens reuse
		// it.
		if (app.mapManager == null) {
			app.mapManager = new BMapManager(app);
			app.mapManager.init(new BusApplication.MapPermissionListener());
		}
	}

	private void initViews() {
		query.id(R.id.title).text(routeName);
		tabGroup = (RadioGroup) findViewById(R.id.my_route);
		panoramaView = (PanoramaView) findViewById(R.id.panorama);
		panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionHigh);
		// Kept invisible until the panorama tab is chosen; INVISIBLE keeps its layout space.
		panoramaView.setVisibility(View.INVISIBLE);
		noDataView = findViewById(R.id.no_data);
		locationImage = (ImageView) findViewById(R.id.location_image);
		locationMess = findViewById(R.id.location_mess);

		query.id(R.id.location_image).image(32);
		// Both extras must be numeric strings: Double.valueOf throws on null or unparsable input,
		// ending onCreate.
		Double lng = Double.valueOf(longitude);
		Double lat = Double.valueOf(latitude);

		// setPanorama takes the longitude first, then the latitude.
		panoramaView.setPanorama(lng, lat);

		loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
		loadingDialog.setTitleText(getString(R.string.data_loading_progress));

		// 当picUrl有效时，为location_image设置图片并按图片比例限制高度
		if (AppHelper.isValidString(picUrl)) {
			// The path from the intent is expanded into a full URL before loading.
			String completedUrl = AppUtility.buildApiUrl(picUrl);
			query.id(R.id.location_image).image(completedUrl, true, true);
			// This second load adds a callback that caps the height to the bitmap's aspect ratio:
			// maxHeight = viewWidth / bitmapWidth × bitmapHeight, e.g. a 720-wide view and a
			// 1080×810 bitmap give 540.
			query.id(R.id.location_image).image(completedUrl, true, true, 0,
					0, new BitmapAjaxCallback() {
						@Override
						protected void callback(String url,
								ImageView iv, Bitmap bm, AjaxStatus status) {
							super.callback(url, iv, bm, status);
							if (bm != null) {
								iv.setMaxHeight((int) (((1.00 * iv.getWidth()) / bm
										.getWidth()) * bm.getHeight()));
							}
						}
					});
		}
		// 当description数据有效时，为location_description设置数据，并显示
		// 否则隐藏description和location_description
		if (AppHelper.isValidString(description)) {
			query.id(R.id.location_description).text(description);
			query.id(R.id.description).visibility(View.VISIBLE);
			query.id(R.id.location_description).visibility(View.VISIBLE);
		} else {
			query.id(R.id.description).visibility(View.GONE);
			query.id(R.id.location_description).visibility(View.GONE);
		}

		// With neither a photo nor a description there is nothing to show, so a placeholder image
		// fills the info tab.
		if (!AppHelper.isValidString(picUrl)
				&& !AppHelper.isValidString(description)) {
			query.id(R.id.location_image).image(
					R.drawable.no_location_mess);
		}
	}

	private void bindListeners() {
		query.id(R.id.back).clicked(this);
		query.id(R.id.take_bus).clicked(this);
		query.id(R.id.history).clicked(this);

		panoramaView.setPanoramaViewListener(new PanoramaViewListener() {

			@Override
			public void onLoadPanoramaBegin() {
				Logger.info("LocationMapActivity", "onLoadPanoramaStart...");
			}

			@Override
			public void onMoveStart() {

			}

			@Override
			public void onMoveEnd() {

			}

			@Override
			public void onLoadPanoramaEnd(String result) {
				Logger.info("LocationMapActivity", "onLoadPanoramaEnd : " + result);
			}

			@Override
			public void onLoadPanoramaError(String error) {
				// The error is handed to a new thread that only posts message 0; handler then
				// hides the map data and shows the no-data view on the main thread.
				NoDataRunnable r = new NoDataRunnable();
				loadThread = new Thread(r);
				loadThread.start();
			}

			@Override
			public void onCustomMarkerClick(String key) {

			}

			@Override
			public void onDescriptionLoadEnd(String description) {

			}

			@Override
			public void onMessage(String msgName, int msgType) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Info tab: shows the photo and description, hides the panorama, and marks this label
		// orange with the left underline.
		case R.id.take_bus:
			// 改变位置信息显示状态
			tabGroup.check(R.id.take_bus);
			locationMess.setVisibility(View.VISIBLE);
			panoramaView.setVisibility(View.INVISIBLE);
			// 改变标签文字显示样式
			query.id(R.id.take_bus).textColor(orangeColor);
			query.id(R.id.history).textColor(grayColor);
			// 改变下方线条位置
			query.id(R.id.bottom_line_left).visibility(View.VISIBLE);
			query.id(R.id.bottom_line_right).visibility(View.GONE);
			break;
		// Panorama tab: the mirror of the info tab, with the right underline and the other label
		// grey.
		case R.id.history:
			// 改变360°显示状态
			tabGroup.check(R.id.history);
			locationMess.setVisibility(View.GONE);
			panoramaView.setVisibility(View.VISIBLE);
			// 改变标签文字显示样式
			query.id(R.id.history).textColor(orangeColor);
			query.id(R.id.take_bus).textColor(grayColor);
			// 改变下方线条位置
			query.id(R.id.bottom_line_right).visibility(View.VISIBLE);
			query.id(R.id.bottom_line_left).visibility(View.GONE);
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Posts message 0 to handler and touches no views itself.
	 */
	class NoDataRunnable implements Runnable {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	private static final String TAG = "LocationMapActivity";
}

/*
 * Shows a ticket for one route. onCreate reads routeId from the intent, and loadTicket asks
 * BusApi.freeTicketOut for that route's ticket. The callback posts the outcome to messageHandler.
 * On result code 1 the handler stores the date, title, route name, background picture and week,
 * and bindData writes them into the views, loading the picture with Universal Image Loader and
 * applying an asset font to the week and date texts. An error only produces a toast.
 */
package com.galmetra.bus.consumer.ui.freebus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.ToastUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeBusLineTicketActivty extends BusgeBusBaseActivity implements View.OnClickListener {

	private Context mContext;
	private AQuery aQuery;
	private SweetAlertDialog progressDialog;
	private int routeId;
	private String week;
	private String date;
	private TextView weekText;
	private TextView dateText;
	private String routeName;
	private String title;
	private String backPic;
	private ImageView parkLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_bus_line_ticket);
		mContext = this;
		aQuery = new AQuery(this);
		// Defaults to 0 when the caller passes no routeId.
		routeId = getIntent().getIntExtra("routeId", 0);
		initViews();
		// Calling this before initListeners is harmless: the result is delivered through
		// messageHandler, which cannot run until onCreate has returned on the main thread.
		loadTicket(routeId);
		initListeners();
	}

	private void initViews() {
		aQuery.id(R.id.title).text("检票");
		weekText = (TextView) findViewById(R.id.week);
		dateText = (TextView) findViewById(R.id.date);
		parkLogo = (ImageView)findViewById(R.id.park_logo);


	}

	private void bindData() {
		if (AppHelper.isValidString(title)) {
			// The title is split at the first full-width comma, and the comma must sit at index 1
			// or later. For "A，B", the first line gets "A" and the second gets "B". A comma at
			// index 0 or no comma puts the whole title on the first line and hides the second.
			if (title.indexOf("，") >= 1) {
				aQuery.id(R.id.first_title).text(title.substring(0, title.indexOf("，")));
				aQuery.id(R.id.second_title).text(title.substring(title.indexOf("，") + 1, title.length()));
			} else {
				aQuery.id(R.id.first_title).text(title);
				aQuery.id(R.id.second_title).visibility(View.GONE);
			}
		} else {
			// INVISIBLE keeps the space of both title lines in the layout, while GONE in the
			// branch above removes the second line's space.
			aQuery.id(R.id.first_title).visibility(View.INVISIBLE);
			aQuery.id(R.id.second_title).visibility(View.INVISIBLE);
		}

		aQuery.id(R.id.routeName).text(routeName);
		if (AppHelper.isValidString(backPic)) {
			// backPic is a path that AppUtility.buildApiUrl turns into a full URL; an invalid
			// result means no image is requested.
			String url = AppUtility.buildApiUrl(backPic);
			if (AppHelper.isValidString(url)) {
				// Images are cached in memory and on disk and scaled exactly to the view, and
				// RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888 uses.
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(url, parkLogo , options);
			}

		}
		// The font is loaded from the assets again on every bindData call.
		Typeface typeface=Typeface.createFromAsset(mContext.getAssets(),"fonts/FZCuSong-B09S.ttf");
		weekText.setText(week);
		dateText.setText(date);
		weekText.setTypeface(typeface);
		dateText.setTypeface(typeface);

	}

	private void initListeners() {
		aQuery.id(R.id.back).clicked(this);
	}

	private void showProgress() {
		progressDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
		progressDialog.setTitleText(getString(R.string.data_loading_progress));
		progressDialog.show();
	}

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case -1:
				// Both transport failures and API errors end here with only a toast; the screen
				// keeps its empty views.
				ToastUtils.showErrorMessage(mContext,
						msg.obj.toString());
				break;
				case 0:
					String jsonString = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(jsonString);
						ApiResponse response = new ApiResponse(json);
						// Other result codes leave the views untouched and show nothing.
						if (response.getResultCode() == 1) {
							String result = response.getData();

							// optString yields an empty string for any missing key, so bindData
							// always receives non-null fields.
							JSONObject jsonObject = new JSONObject(result);
							date = jsonObject.optString("dd");
							title=jsonObject.optString("title");
							routeName=jsonObject.optString("routeName");
							backPic=jsonObject.optString("backpic");
							week = jsonObject.optString("week");
							bindData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}


					break;
			}
		}
	};

	/*
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
		}

	}

	private void loadTicket(int routeId) {
		BusApi.freeTicketOut(routeId, new Callback() {

			@Override
			public void onFailure(IOException exception) {
				Message message = new Message();
				message.what = -1;
				// Uses the exception message when there is one, and otherwise falls back to
				// toString so the toast never receives null.
				message.obj = exception.getMessage() != null ? exception.getMessage() : exception.toString();
				messageHandler.sendMessage(message);
			}

			@Override
			public void onError(ApiException error) {
				Message message = new Message();
				message.what = -1;
				message.obj = error.getMessage();
				messageHandler.sendMessage(message);
			}

			@Override
			public void onSuccess(String result) {
				Message message = new Message();
				message.what = 0;
				message.obj = result;
				messageHandler.sendMessage(message);
			}
		});
	}

}

/*
 * Shows next month's ticket offer for a bus shift and hands it to payment. onCreate reads the
 * shift id, route id and sheet mode from the intent, shows a loading dialog and asks BusApi for
 * the month's tickets. The callback posts either the raw response or an error text to handler4.
 * handler4 parses the count, prices, discount and ride days, then fills the price labels and the
 * date view. Tapping pay forwards these values to MonthTicketBookingPayActivity; when that screen
 * returns RESULT_OK, this one passes RESULT_OK back to its caller and closes.
 */
package com.galmetra.bus.consumer.ui.enterpriseBus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.RideDay;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.line.MonthTicketBookingPayActivity;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.MonthLineDateView;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业巴士　购买月票
 */
public class MonthTicketActivity extends BusgeBusBaseActivity implements
		View.OnClickListener {

	private MonthLineDateView dateView;
	private Context context14;
	private String shiftId, lineTitle;
	private int routeId;
	private double discount;
	/**
	 * Read from the "isSheet" extra (default 0) and passed unchanged to the pay screen.
	 */
	private int sheetMode;
	/**
	 * Boxed values that stay null until handler4 handles a successful response.
	 */
	private Double sumPrice, discountPrice;
	private TextView lastPriceView;
	/**
	 * Stays 0 until a response arrives, so tapping pay earlier forwards 0 tickets.
	 */
	private int ticketCount = 0;
	private SweetAlertDialog loadingDialog3;

	List<RideDay> tickets;

	// 当其他线程执行完发送消息
	Handler handler4 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// what 0 carries the raw response JSON; the dialog is dismissed before parsing, so it
			// closes even if parsing fails.
			case 0:
				loadingDialog3.dismiss();
				String resultJson = msg.obj.toString();
				try {
					JSONObject resultObject = new JSONObject(resultJson);
					ApiResponse vo = new ApiResponse(resultObject);

					// Result code 1 means success; the data field is itself a JSON string and is
					// parsed a second time.
					if (vo.getResultCode() == 1) {
						String result = vo.getData();
						JSONObject resObj = new JSONObject(result);
						JSONArray timeList = resObj.getJSONArray("mapList");
						ticketCount = resObj.getInt("count");
						sumPrice = resObj.getDouble("sumPrice");
						discountPrice = resObj.getDouble("discountPrice");
						discount = resObj.getDouble("discount");
						showPrices();

						tickets = RideDay.parseList(timeList);

						// The server's "now" value, parsed by DateUtils, is passed to the date
						// view alongside the ride days.
						dateView.setDate(tickets, DateUtils.parseDate(resObj
								.getString("now")));
					} else {
						// Other result codes go to the base class's handleError with the server
						// message.
						handleError(vo.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// what -1 carries an error text; hideLoading checks for a null or hidden dialog before
			// dismissing.
			case -1:
				hideLoading();
				ToastUtils.showErrorMessage(context14, msg.obj.toString());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month_ticket);
		BusApplication.getInstance().registerActivity(this);
		context14 = this;
		Intent intent = getIntent();
		shiftId = intent.getStringExtra("line_shift_id");
		routeId = intent.getIntExtra("line_id", 0);
		sheetMode = this.getIntent().getIntExtra("isSheet", 0);
		initViews();

		// Runs once per creation; onResume does not repeat the query.
		queryNextMonthTicket(shiftId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Click handlers are bound again each time the screen resumes, not only at creation.
		bindClicks();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1004 matches the request code used when starting the pay screen, so a successful payment
		// closes this screen and reports success upward.
		if (resultCode == RESULT_OK && requestCode == 1004) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void initViews() {
		AQuery title = getQuery().id(R.id.title);
		title.text("购买月票");
		dateView = (MonthLineDateView) findViewById(R.id.line_booking_date_view);
		dateView.setVisibility(View.VISIBLE);
		lastPriceView = (TextView) findViewById(R.id.line_booking_last_price);
	}

	private void showPrices() {
		// Example: count 20, sumPrice 400.0, discountPrice 360.0, discount 9.0 give "20张",
		// "400.0元" and "360.0元(9.0折)".
		String tickNumStr = ticketCount + "张";
		String sumPriceStr = sumPrice + "元";
		AQuery ticketNum = getQuery().id(R.id.ticketNum);
		ticketNum.text(tickNumStr);
		AQuery totalPrice = getQuery().id(R.id.total_price);
		totalPrice.text(sumPriceStr);
		AQuery total = getQuery().id(R.id.line_booking_total);
		total.text(discountPrice + "元(" + discount + "折)");
	}

	private void bindClicks() {
		AQuery back = getQuery().id(R.id.back);
		back.clicked(this);
		AQuery goToPay = getQuery().id(R.id.go_to_pay);
		goToPay.clicked(this);
	}

	private void showLoading() {
		// A new dialog replaces the field on each call.
		loadingDialog3 = new SweetAlertDialog(context14, SweetAlertDialog.PROGRESS_TYPE);
		loadingDialog3.setTitleText(getString(R.string.data_loading_progress));
		loadingDialog3.show();
	}

	private void hideLoading() {
		if (loadingDialog3 != null && loadingDialog3.isShowing()) {
			loadingDialog3.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.go_to_pay:

			Intent goToPay = new Intent(context14,
					MonthTicketBookingPayActivity.class);
			// The pay screen receives the last parsed values, under its own key names.
			goToPay.putExtra("ticketNum", ticketCount);
			goToPay.putExtra("shiftId", shiftId);
			goToPay.putExtra("routeId", routeId);
			goToPay.putExtra("discountPrice", discountPrice);
			goToPay.putExtra("discount", discount);
			goToPay.putExtra("isSheet", sheetMode);
			startActivityForResult(goToPay, 1004);
			break;
		}
	}

	/**
	 * 确认框
	 */
	public void showConfirmDialog(Context context) {

		// Both buttons only dismiss the dialog.
		SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
		pDialog.setCancelText(context.getString(R.string.refund_cancel))
				.setConfirmText(context.getString(R.string.ok))
				.setCancelClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
							}
						})
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sDialog) {

								sDialog.dismiss();
							}
						}).show();
	}

	/**
	 * 获取下个月月票
	 */
	private void queryNextMonthTicket(String shiftId) {
		// The dialog shown here is closed by handler4 on either outcome.
		showLoading();
		BusApi.queryNextMonthTicket(shiftId,
				new Callback() {
					@Override
					public void onSuccess(String result) {
						android.os.Message msg = new android.os.Message();
						msg.what = 0;
						msg.obj = result;
						handler4.sendMessage(msg);
					}

					@Override
					public void onError(ApiException ex) {
						android.os.Message msg = new android.os.Message();
						msg.what = -1;
						msg.obj = ex.getMessage();
						handler4.sendMessage(msg);
					}

					@Override
					public void onFailure(IOException e) {
						android.os.Message msg = new android.os.Message();
						msg.what = -1;
						// String.valueOf turns a null message into the text "null", so msg.obj is
						// never null when the handler calls toString on it.
						msg.obj = String.valueOf(e.getMessage());
						handler4.sendMessage(msg);
					}
				});
	}

}

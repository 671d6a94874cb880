/*
 * Shows a single bus ticket for boarding and lets the rider mark it as checked by scanning a code.
 * onCreate reads the ticket id from the intent and starts a query, and the query's callback posts
 * the raw reply to handler. handler parses the reply on the main thread, keeps the first ticket in
 * currentTicket and calls bindTicket to fill the views and start the blinking. Tapping the
 * boarding icon opens the scanner with request code 1. onActivityResult then sends the scanned
 * code to the server and calls markChecked when the status is "Y". An event bus subscription
 * updates the first ticket's location id, and that value is later passed to the detail screen.
 */
package com.galmetra.bus.consumer.ui.line;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.api.ToastResponseHandler;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.Ticket;
import com.galmetra.bus.consumer.model.event.TextEvent;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.util.ViewFinder;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.xch.scanzxing.zxing.android.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckTicketActivity extends BusgeBusBaseActivity implements
		View.OnClickListener {

	/**
	 * Set to this activity in onCreate and used for toasts, asset loading and intents.
	 */
	private Context context;
	private TextView randomNumberView;
	private TextView numberView;
	private ImageView startView;
	private TextView plateNumView;
	/**
	 * Starts empty so the click guards can test its size before any reply arrives. handler
	 * replaces it with the parsed list, and the null checks in onClick and handler allow for that
	 * list being null.
	 */
	private List<Ticket> tickets = new ArrayList<Ticket>();
	/**
	 * Ticket id taken from the launching intent. It is used for the first query and again as the
	 * id sent along with the scanned code.
	 */
	private String ticketId;
	private ImageView hasGetOnView;
	/**
	 * First ticket of the latest successful reply. It stays null until one arrives, and onClick
	 * tests it before starting a scan.
	 */
	private Ticket currentTicket;
	/**
	 * Timer created by startBlink. onDestroy cancels it so no more colour toggles are posted once
	 * the screen is gone.
	 */
	private Timer blinkTimer;
	private static final int MSG_SUCCESS = 0;


	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * the main looper. The query callback posts here so that view updates run on the main thread.
	 * A what of -1 carries an error text, and MSG_SUCCESS carries the raw JSON reply.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				ToastUtils.showErrorMessage(context, msg.obj.toString());
				break;
			case MSG_SUCCESS:
				String response = msg.obj.toString();
				try {
					JSONObject jsonObj = new JSONObject(response);
					ApiResponse apiResponse = new ApiResponse(jsonObj);
					// Only result code 1 counts as success. Its data field is itself a JSON array
					// string of tickets, so it is parsed a second time below. Any other code goes
					// to the inherited error handler with the server's message.
					if (apiResponse.getResultCode() == 1) {
						JSONArray tempJsonArray = new JSONArray(
								apiResponse.getData());
						tickets = Ticket.parseList(tempJsonArray);
						// A null or empty list leaves currentTicket unchanged; while it is still
						// null, nothing is bound.
						if(tickets != null && tickets.size() != 0){
							currentTicket = tickets.get(0);
						}
						
						if (currentTicket != null) {
							bindTicket(currentTicket);
						}
					} else {
						handleError(apiResponse.getMessage());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Fills the ticket card from one Ticket. The view lookups and the digital font loaded from
	 * assets are repeated on every call.
	 */
	private void bindTicket(Ticket ticket) {
		randomNumberView = (TextView) findViewById(R.id.random_number);
		numberView = (TextView) findViewById(R.id.number);
		startView = (ImageView) findViewById(R.id.start);
		plateNumView = (TextView) findViewById(R.id.plateNum);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/DS-DIGII.TTF");
		String shiftNumber = String.valueOf(ticket.getShiftId());

		// Reduces the shift id to two characters. For example, 1234 gives "1234" and shows "34";
		// 57 becomes "570" and shows "70"; 7 becomes "70".
		if (shiftNumber.length() >= 3) {
			randomNumberView.setText(shiftNumber.substring(
					shiftNumber.length() - 2, shiftNumber.length()));
		} else if (shiftNumber.length() == 2) {
			String fillText = shiftNumber + "0";
			randomNumberView.setText(fillText.substring(1));
		} else if (shiftNumber.length() == 1) {
			String fillText = shiftNumber + "0";
			randomNumberView.setText(fillText);
		}

		numberView.setText(ticket.getSerialNumber());
		randomNumberView.setTypeface(typeface);
		numberView.setTypeface(typeface);
		getQuery().id(R.id.start_bus_time).text(ticket.getClassesTime());
		getQuery().id(R.id.route_name).text(ticket.getRouteName());
		// The plate is split after its first two characters, with the line string resource placed
		// between the parts: "AB1234" becomes "AB", then that string, then "1234".
		getQuery().id(R.id.plateNum)
				.text(ticket.getBusPlate().substring(0, 2)+context.getString(R.string.line)+ticket.getBusPlate().substring(2));
		startBlink(startView);
		
		//checkType=1表示已验票
		if(ticket.getCheckType().equals("1")){
			hasGetOnView.setImageResource(R.drawable.has_get_on_white);
		}else{
			hasGetOnView.setImageResource(R.drawable.has_get_on);
		}
	}

	/**
	 * Fades the image from 1 to 0 over 30 ms and reverses, forever. After 300 ms, every 100 ms,
	 * the plate text toggles on the UI thread, and any colour other than black turns black. The
	 * timer runs until onDestroy cancels it.
	 */
	private void startBlink(ImageView imageView) {

		Animation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(30);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		imageView.setAnimation(alphaAnimation);
		blinkTimer = new Timer();
		blinkTimer.schedule(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						try {

							int plateNumberColor = plateNumView.getCurrentTextColor();
							if (plateNumberColor == Color.BLACK) {
								plateNumView.setTextColor(Color.parseColor("#FFFFFFFF"));
							} else {

								plateNumView.setTextColor(Color.BLACK);
							}

						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				});
			}
		}, 300, 100);
	}

	public void blinkText(final TextView textView) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				try {

					int plateNumberColor = textView.getCurrentTextColor();
					if (plateNumberColor == Color.BLACK) {
						textView.setTextColor(Color.parseColor("#FFFFFFFF"));
					} else {

						textView.setTextColor(Color.BLACK);
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}, 300, 100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check_ticket);
		// Registered here and unregistered in onDestroy, so onEventMainThread receives TextEvent
		// posts only while the activity exists.
		EventBus.getDefault().register(this);
		this.context = this;
		
		ticketId = getIntent().getStringExtra("ticketId");
		// Starting the query before initViews works because the reply reaches bindTicket only
		// through handler. sendMessage always enqueues, so the message runs after onCreate
		// returns, and hasGetOnView is assigned by then.
		queryTicketOut(ticketId);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (blinkTimer != null) {
			blinkTimer.cancel();
		}
	}
	private void initViews() {
		// All four clickable views route to onClick, which dispatches on the view id.
		getQuery().id(R.id.close).clicked(this);
		getQuery().id(R.id.see_car_location).clicked(this);
		getQuery().id(R.id.see_ticket_detail).clicked(this);
		hasGetOnView = ViewFinder.findActivityView(this, R.id.ivHasGetOn);
		hasGetOnView.setOnClickListener(this);
	}

	private void queryTicketOut(String ticketId) {
		BusApi.queryTicketOut(ticketId, new Callback() {
			@Override
			public void onFailure(IOException exception) {
			}

			@Override
			public void onError(ApiException apiException) {
				Message message = new Message();
				message.what = -1;
				message.obj = apiException.getMessage();
				handler.sendMessage(message);
			}

			@Override
			public void onSuccess(String response) {
				Message message = new Message();
				message.what = MSG_SUCCESS;
				message.obj = response;
				handler.sendMessage(message);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.see_car_location:
			// Both buttons read tickets.get(0) directly, so they do nothing until a non-empty
			// reply has been parsed.
			if(tickets != null && tickets.size() != 0){
				Intent lineSeetIntent = new Intent(context,
						LineWatchInMapActivity.class);
				// The map screen needs only the route and shift of the first ticket.
				lineSeetIntent.putExtra("routeId", tickets.get(0).getRouteId());
				lineSeetIntent.putExtra("shiftId", tickets.get(0).getShiftId());
				lineSeetIntent.putExtra("title", "查看车辆位置");
				startActivity(lineSeetIntent);
			}

			break;
		case R.id.see_ticket_detail:
			if(tickets != null && tickets.size() != 0){
				Intent detailIntent = new Intent(context,
						TicketDetailForCustomerNewActivity.class);
				detailIntent.putParcelableArrayListExtra("stationList",
						tickets.get(0).getClassTimes());
				detailIntent.putExtra("totalTime", tickets.get(0).getAboutTime());
				detailIntent.putExtra("totalDistance",
						tickets.get(0).getAboutDistance());
				detailIntent.putExtra("routeName", tickets.get(0).getRouteName());
				detailIntent.putExtra("buyTime", tickets.get(0).getCreateTime());
				detailIntent.putExtra("takeBusTime", tickets.get(0).getSendTime());
				detailIntent.putExtra("classTime", tickets.get(0).getClassesTime());
				detailIntent.putExtra("plateNum", tickets.get(0).getBusPlate());
				detailIntent.putExtra("ticketPrice", tickets.get(0).getTicketPrice());
				detailIntent.putExtra("buyType", tickets.get(0).getCouponsTypeText());
		
				detailIntent.putExtra("ticketId", tickets.get(0).getTicketId());
				detailIntent.putExtra("shiftId", tickets.get(0).getShiftId());
				detailIntent.putExtra("routeId", tickets.get(0).getRouteId());
				detailIntent.putExtra("ticketType", tickets.get(0).getTicketType());
				detailIntent.putExtra("refundStatus", tickets.get(0).getRefundStatus());
				detailIntent.putExtra("isCompany", tickets.get(0).getCompanyRoute());
				detailIntent.putExtra("couponsCommon", tickets.get(0).getCouponsUseType());
				detailIntent.putExtra("isMonthTicketly", tickets.get(0).getMonthlyTicket());
				// locationId may have been replaced by onEventMainThread after the reply arrived,
				// so the value passed here is the latest one.
				detailIntent.putExtra("locationId", tickets.get(0).getLocationId());
				// Request code 1004 is not matched in onActivityResult below, which handles only
				// the scanner's code 1.
				startActivityForResult(detailIntent, 1004);
			}

			break;
		case R.id.close:
			finish();
			break;
		case R.id.ivHasGetOn:
			// A scan starts only for a loaded ticket whose check type is not "1". Once markChecked
			// has run, further taps do nothing. The case then falls through to default.
			if (null != currentTicket && !currentTicket.getCheckType().equals("1")) {
				startScan();
			}
			
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a scanner result started by startScan is handled. The scanned text comes from the
		// "code" extra and is sent with this screen's ticketId, not with currentTicket's id.
		if (requestCode == 1 && resultCode == CaptureActivity.RESULT_SCANNED) {
			BusApi.scanTicketQrCode(ticketId, intent.getStringExtra("code"),
					new ToastResponseHandler(activity) {

						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							// status is read after super.onSuccess has run. A value of "Y" marks
							// the ticket checked, and any other value shows an error toast.
							if (status.equals("Y")) {
								markChecked();
							} else {
								Toast.makeText(activity, "扫码信息错误", Toast.LENGTH_SHORT).show();
							}
							
						}

						@Override
						public void onFailure(IOException exception) {
						}

						@Override
						public void onError(ApiException exception) {
						}

					});

		} 
	}
	
	private void startScan() {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, 1);

	}
	
	/**
	 * Updates both the icon and the local check type, so onClick stops offering a scan without
	 * reloading the ticket.
	 */
	private void markChecked() {
		hasGetOnView.setImageResource(R.drawable.has_get_on_white);
		currentTicket.setCheckType("1");
		Toast.makeText(activity, "检票成功", Toast.LENGTH_SHORT).show();;
	}
	
	/**
	 * Called on the main thread for each posted TextEvent. It stores the event's value as the
	 * first ticket's location id, and the detail screen later receives it as "locationId".
	 */
	public void onEventMainThread(TextEvent textEvent) {
		if(null != textEvent) {
			tickets.get(0).setLocationId(textEvent.getValue());
		}
	}
}

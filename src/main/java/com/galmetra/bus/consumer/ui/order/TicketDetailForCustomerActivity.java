/*
 * Shows one purchased ticket: route, price, plate, ride time, the shift's stations and a QR code
 * of the ticket number. onCreate reads every value from the intent extras, fills the views and
 * attaches click listeners that hold this activity. While the activity is resumed, refreshTask is
 * posted on refreshHandler one second after each resume. refreshLocation asks ConsumerApi for the
 * shift's position, with a StationCallback receiving the answer.
 */
package com.galmetra.bus.consumer.ui.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.a.a_2;
import com.galmetra.bus.common.widget.HorizontalListView;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.StationAdapter;
import com.galmetra.bus.consumer.api.ConsumerApi;
import com.galmetra.bus.consumer.qrcode.QrCodeEncoder;

import java.util.Arrays;
import java.util.List;

/**
 * 购票详情
 */
public class TicketDetailForCustomerActivity extends Activity {
	Context context;
	private a_2 viewFinder;

	/**
	 * 0 when the extra is missing, which makes refreshLocation do nothing.
	 */
	int shiftId = 0; // 班次id
	/**
	 * Passed to the station adapter when the views are built.
	 */
	float stationOffset = 0.0f;
	
	Bitmap qrBitmap;
	String ticketId;
	String buyType; // 购票类型
	String refundStatus;  //退款状态

	private String lineTime;
	private String ticketPrice;
	private String plateNum;
	private String takeBusTime;
	private String routeName;
	private String ticketNumber;
	
	private HorizontalListView stationListView;
	StationAdapter stationAdapter;
	private List stationList;
	
  	Handler handler = new TicketHandler(this);
  	Handler refreshHandler = new Handler();
  	private Runnable refreshTask = new RefreshTask(this);
  	private Animation refreshAnimation;

  	ImageView refreshView;
  	
	private void readIntent() {
		lineTime = getIntent().getStringExtra("lineTime");
		ticketPrice = getIntent().getStringExtra("ticketPrice");
		plateNum = getIntent().getStringExtra("plateNum");
		takeBusTime = getIntent().getStringExtra("takeBusTime");
		routeName = getIntent().getStringExtra("routeName");
		// The ticket number is read under the key "tricketNum".
		ticketNumber = getIntent().getStringExtra("tricketNum");
		ticketId = getIntent().getStringExtra("ticketId");
		buyType = getIntent().getStringExtra("buyType");
		refundStatus = getIntent().getStringExtra("refundStatus");

		shiftId = getIntent().getIntExtra("shiftId", 0);
		// stationList must be present, since Arrays.asList throws on a missing array; the list it
		// returns has a fixed size.
		stationList = Arrays.asList(getIntent().getStringArrayExtra("stationList"));
	}

	/**
	 * Starts the refresh animation on refreshView, so initViews must have run, and then requests
	 * the shift location.
	 */
	final void refreshLocation(int shiftId_) {
		if (shiftId_ != 0) {
			refreshView.setAnimation(refreshAnimation); // 启动动画
			ConsumerApi.getShiftLocation(shiftId_,new StationCallback(this)); 
		}
	}
	
	/**
	 * Fills the views from the extras. plateNum needs at least two characters and takeBusTime at
	 * least eleven, or substring throws. The plate is shown as its first two characters, the line
	 * text, then the rest, so "12345" becomes "12", the line text, "345".
	 */
	private void initViews() {
		stationListView = (HorizontalListView) findViewById(R.id.station_lv);
		stationAdapter = new StationAdapter(this);
		stationAdapter.setStations(stationList);
		stationAdapter.setDetailMode(true);
		stationAdapter.setOffset(stationOffset);
		stationListView.setAdapter(stationAdapter);
		refreshView = (ImageView) findViewById(R.id.refresh);
		
		((a_2)viewFinder.a(R.id.tv_title)).a((CharSequence) getString(R.string.detail));
		((a_2)viewFinder.a(R.id.tv_left)).d(View.VISIBLE);
		((a_2)viewFinder.a(R.id.refresh_location)).d(View.VISIBLE);
		((a_2)viewFinder.a(R.id.station_lv)).d(View.VISIBLE);
		
		((a_2)viewFinder.a(R.id.refund_share)).d(View.VISIBLE);
		((a_2)viewFinder.a(R.id.route_name)).a((CharSequence) routeName);
		((a_2)viewFinder.a(R.id.ticket_price)).a((CharSequence) context.getString(R.string.price, ticketPrice)); 
		((a_2)viewFinder.a(R.id.plateNum)).a((CharSequence) plateNum.substring(0, 2) + context.getString(R.string.line)+ plateNum.substring(2)); 
		((a_2)viewFinder.a(R.id.take_bus_time)).a((CharSequence) takeBusTime.substring(0, 11));
		((a_2)viewFinder.a(R.id.line_time)).a((CharSequence) lineTime); 
		// Status "1" labels the refund view with the refund-status text; anything else offers to
		// apply for a refund.
		if("1".equals(refundStatus)){
			((a_2)viewFinder.a(R.id.tv_refund)).b(R.string.refund_status);
		}else{
			((a_2)viewFinder.a(R.id.tv_refund)).b(R.string.apply_refund);
		}
		// If encoding throws, the stack trace is printed, qrBitmap stays null and the QR view gets
		// no new image.
		try {
			qrBitmap = QrCodeEncoder.encode(ticketNumber, 609); 
			((a_2)viewFinder.a(R.id.ticket_qrcode)).a(qrBitmap); 
		} catch (com.google.zxing.WriterException e) {
			e.printStackTrace();
		}
	}
	private void bindListeners() {
		((a_2)viewFinder.a(R.id.layout_left)).a(new BackListener(this));
		((a_2)viewFinder.a(R.id.ticket_qrcode)).a(new QrCodeClickListener(this));		
		((a_2)viewFinder.a(R.id.line)).a(new LineClickListener(this));
		((a_2)viewFinder.a(R.id.refund)).a(new RefundClickListener(this));	
		((a_2)viewFinder.a(R.id.ticket_refresh_layout)).a(new RefreshListener(this));	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_detail);
		context = this;
		viewFinder = new a_2(this);
		
		readIntent();
		initViews();
		bindListeners();
	}
	/**
	 * The periodic refresh stops while the activity is not in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		refreshHandler.removeCallbacks(refreshTask);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Removing the task first keeps a second copy from being queued; the first run comes one
		// second after resume.
		refreshHandler.removeCallbacks(refreshTask);
		refreshHandler.postDelayed(refreshTask, 1000);
	}
	
}

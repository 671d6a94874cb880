/*
 * Ticket detail screen. It copies route, price, plate, boarding time and ticket fields out of the
 * Intent and fills the matching views. It also hides the comment button when commentStatus is "1"
 * and draws a QR code of the ticket number. Back, comment and share clicks go to helper listener
 * classes that receive this activity.
 */
package com.galmetra.bus.consumer.ui.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.barcode.core.EncodeException;
import com.query.ViewHelper;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.qrcode.QrCodeEncoder;

public class CommentAndShareActivity extends Activity {
	Context context;
	private String lineTime;
	private String ticketPrice;
	private String plateNum;
	private String takeBusTime;
	private String routeName;
	private String ticketNum;
	String routeId;
	String ticketId;
	private String commentStatus;

	private ViewHelper finder;

	private void readIntentExtras() {
		lineTime = getIntent().getStringExtra("lineTime");
		ticketPrice = getIntent().getStringExtra("ticketPrice");
		plateNum = getIntent().getStringExtra("plateNum");
		takeBusTime = getIntent().getStringExtra("takeBusTime");
		routeName = getIntent().getStringExtra("routeName");
		// The ticket number is read under the extra key "tricketNum", so the launching code must
		// use that exact key or ticketNum stays null.
		ticketNum = getIntent().getStringExtra("tricketNum");
		routeId = getIntent().getStringExtra("routeId");
		ticketId = getIntent().getStringExtra("ticketId");
		commentStatus = getIntent().getStringExtra("commentStatus");
	}

	private void initViews() {
		finder.find(R.id.tv_title).text((CharSequence) getString(R.string.detail));
		finder.find(R.id.tv_left).visibility(View.VISIBLE);
		finder.find(R.id.comment_share).visibility(View.VISIBLE);

		finder.find(R.id.route_name).text((CharSequence) routeName);
		finder.find(R.id.ticket_price).text(
				(CharSequence) context.getString(R.string.price, ticketPrice));
		// The plate number is split after its first two characters with the line string inserted
		// between, so "AB1234" shows as "AB", then that string, then "1234". plateNum needs at
		// least two characters or substring throws.
		finder.find(R.id.plateNum).text(
				(CharSequence) (plateNum.substring(0, 2)+context.getString(R.string.line)+
						 plateNum.substring(2)));
		// Only the first 11 characters of takeBusTime are shown, so it must be at least that long.
		finder.find(R.id.take_bus_time).text(
				(CharSequence) takeBusTime.substring(0, 11));
		finder.find(R.id.line_time).text((CharSequence) lineTime);
		
		if("1".equals(commentStatus)){
			finder.find(R.id.comment).visibility(View.GONE);
		}
		
		// If encoding fails the exception is only printed and the QR view keeps whatever image the
		// layout gave it; the rest of the screen still shows.
		try {
			Bitmap qrCode = QrCodeEncoder.encode(ticketNum, 609);
			finder.find(R.id.ticket_qrcode).image(qrCode);
		} catch (EncodeException exception) {
			exception.printStackTrace();
		}
	}

	private void initListeners() {
		finder.find(R.id.layout_left).clicked(new CommentBackClickListener(this));
		finder.find(R.id.comment).clicked(new CommentClickListener(this));
		finder.find(R.id.ticket_offdate_share).clicked(new ShareClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_detail);
		context = this;
		finder = new ViewHelper(this);
		readIntentExtras();
		initViews();
		initListeners();
	}
}

/*
 * Shows a list of tickets. Each row gives the departure time, the route name and the bus plate,
 * with a word inserted after the plate's first two characters. getItemView inflates a row when no
 * recycled view is given and then binds it. A ticket with a valid serial number shows a two-digit
 * number taken from its shift id and the serial in a digital-style asset font, flashes the start
 * icon, and makes that row's plate the target of one shared blinking timer. Other tickets show the
 * start-time label instead. Clicks on the two action views are passed by position to the optional
 * listeners.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.Ticket;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.widget.SimpleListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MonthTicketAdapter extends SimpleListAdapter {

	public interface TicketClickListener {
		public abstract void onTicketClick(int position);
	}
	
	public interface DetailClickListener{
		public abstract void onDetailClick(int position);
	}
	
	private Context context;
	private List<Ticket> tickets = new ArrayList<Ticket>();
	boolean flag = false;
	private LayoutInflater inflater;
	private TicketClickListener ticketClickListener = null;
	private DetailClickListener detailClickListener = null;
	/**
	 * Reassigned on every bind of a ticket with a serial number, so the one timer blinks the plate
	 * of the most recently bound such row.
	 */
	private TextView blinkingText;
	/**
	 * Created by the first bind of a ticket with a serial number, then reused for the adapter's
	 * lifetime; it runs on a daemon thread.
	 */
	private Timer blinkTimer;
	
	@Override
	public Object getItem(int position) {
		return getTicket(position);
	}
	
	public MonthTicketAdapter(Context context) {
		this.context = context;
		// The inflater comes from the context's system service and is used by createView.
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setTicketClickListener(TicketClickListener ticketClickListener) {
		this.ticketClickListener = ticketClickListener;
	}
	
	public void setDetailClickListener(DetailClickListener listener) {
		this.detailClickListener = listener;
	}
	
	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public List<Ticket> getTickets() {
		return tickets;
	}
	
	/**
	 * Replaces the list reference without redrawing; the caller must notify the adapter.
	 */
	public void setTickets(List<Ticket> tickets) {
		this.tickets = tickets;
	}
	
	@Override
	public int getCount() {
		return tickets.size();
	}

	public Ticket getTicket(int position) {
		return tickets.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private void bindView(View convertView, final int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final Ticket ticket = tickets.get(position);
		// The digital font is loaded from assets on every bind.
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/DS-DIGII.TTF");
		if (AppHelper.isValidString(ticket.getSerialNumber())) {
			//是否显示序号操作
			holder.startTimeUp.setVisibility(View.GONE);
			holder.numberLayout.setVisibility(View.VISIBLE);
			// The shown number comes from the shift id: 1234 gives "34", 57 becomes "570" and
			// shows "70", and 7 becomes "70".
			String number = String.valueOf(ticket.getShiftId());
			// 随机序号
			if(number.length() >= 3){
				holder.randomNumber.setText(number.substring(number.length() - 2, number.length()));
			}else if(number.length() == 2){
				number = number + "0";
				holder.randomNumber.setText(number.substring(1));
			}else if(number.length() == 1){
				number = number + "0";
				holder.randomNumber.setText(number);
			}
			// 序号
			holder.number.setText(ticket.getSerialNumber());
			holder.randomNumber.setTypeface(typeFace);
			holder.number.setTypeface(typeFace);
			this.blinkingText = holder.plateNum;
			startBlink(holder.startIcon);
			// Starts after 300 ms and then every 200 ms swaps the plate text between black and
			// white, on the view's thread. One Timer serves the adapter; the bind does not
			// notify again, which would rebind without end.
			if (blinkTimer == null) {
				blinkTimer = new Timer(true);
				blinkTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						blinkingText.post(new Runnable() {

							@Override
							public void run() {
								// The catch keeps an exception from ending the blinking.
								try {
									if(blinkingText.getCurrentTextColor()==Color.BLACK){
										blinkingText.setTextColor(Color.parseColor("#FFFFFFFF"));
									}else {
										blinkingText.setTextColor(Color.BLACK);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}, 300, 200);
			}
		} else {
			holder.startTimeUp.setVisibility(View.VISIBLE);
			holder.numberLayout.setVisibility(View.GONE);
		}
		
		holder.startBusTime.setText((ticket.getClassesTime()));
		holder.routeName.setText(ticket.getRouteName());
		// The plate must have at least two characters or substring throws; "AB1234" becomes "AB",
		// then the line string, then "1234".
		holder.plateNum.setText(ticket.getBusPlate().substring(0, 2) 
				+ context.getString(R.string.line) 
				+ ticket.getBusPlate().substring(2));
		
		// Listeners are set on every bind and capture the final position, so a recycled view
		// reports the row it shows now.
		holder.seeCarLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ticketClickListener != null) {
					ticketClickListener.onTicketClick(position);
				}
			}
		});
		
		holder.seeTicketDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(detailClickListener != null){
					detailClickListener.onDetailClick(position);
				}
			}
		});
	}
	
	/**
	 * Fades the icon from opaque to clear over 30 ms and back, repeating without end, so it
	 * flickers rapidly.
	 */
	private void startBlink(ImageView startButton){
		Animation buttonAnimation = new AlphaAnimation(1, 0);
		buttonAnimation.setDuration(30);// 设置动画持续时间
		buttonAnimation.setInterpolator(new LinearInterpolator());
		buttonAnimation.setRepeatCount(Animation.INFINITE);
		buttonAnimation.setRepeatMode(Animation.REVERSE);
		startButton.setAnimation(buttonAnimation);
	}
	
	private View createView(ViewGroup parent) {
		View convertView = inflater.inflate(R.layout.view_line_month_ticket_new, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.ticketView = convertView.findViewById(R.id.ticket_view);
		holder.randomNumber = (TextView) convertView.findViewById(R.id.random_number);
		holder.number = (TextView) convertView.findViewById(R.id.number);
		holder.startBusTime = (TextView) convertView.findViewById(R.id.start_bus_time);
		holder.seeCarLocation = (TextView) convertView.findViewById(R.id.see_car_location);
		holder.seeTicketDetail = (TextView) convertView.findViewById(R.id.see_ticket_detail);
		holder.routeName = (TextView) convertView.findViewById(R.id.route_name);
		holder.plateNum = (TextView) convertView.findViewById(R.id.plateNum);
		holder.numberLayout = convertView.findViewById(R.id.number_layout);
		holder.startTimeUp = (TextView) convertView.findViewById(R.id.start_time_up);
		holder.startIcon = (ImageView)convertView.findViewById(R.id.start);
		convertView.setTag(holder);
		return convertView;
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(parent);
		}
		bindView(convertView, position);
		return convertView;
	}

	private class ViewHolder {
		View ticketView, numberLayout;
		TextView randomNumber, number, startBusTime, seeCarLocation, seeTicketDetail, routeName, plateNum, extra, startTimeUp;
		ImageView startIcon;
	}
	
}

/*
 * Lists RouteDetail2 routes as rows showing name, duration, distance, current and old price, a
 * month-ticket badge, a route-type tag and the departure times. The constructor, setLines and
 * replaceLines keep the list passed in by reference, and addLines appends to that same list, so
 * the caller's list grows too. None of these methods redraw, so the caller must call
 * notifyDataSetChanged after changing lines. getItem and getLine both index the current list
 * directly.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.RouteDetail2;
import com.galmetra.bus.consumer.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoriteLineAdapter extends BaseListAdapter {

	private Context context;
	private List<RouteDetail2> lines = new ArrayList<RouteDetail2>();
	private int blueColor;
	private int blackColor;

	@Override
	public Object getItem(int position) {
		return getLine(position);
	}
	
	public FavoriteLineAdapter(Context context, List<RouteDetail2> lines) {
		super(context);
		this.context = context;
		this.lines = lines;

		// Resolved once so that bindView does not look up the colour resources for each row.
		blueColor = this.context.getResources().getColor(R.color.common_blue);
		blackColor = this.context.getResources().getColor(R.color.common_black_text);
	}
		
	public void setLines(List<RouteDetail2> lines) {
		this.lines = lines;
	}
	
	public void replaceLines(List<RouteDetail2> newLines) {
		lines = newLines;
	}
	
	/**
	 * Appends to whichever list object was last passed in rather than copying it.
	 */
	public void addLines(List<RouteDetail2> newLines) {
		lines.addAll(newLines);
	}
	
	
	@Override
	public int getCount() {
		return lines.size();
	}

	public RouteDetail2 getLine(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public void bindView(View view, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.routeName.setText(lines.get(position).getRouteName());
		// Duration and distance are shown as raw values with a minutes or kilometres suffix.
		holder.totalTime.setText(lines.get(position).getAboutTime()+"分钟");
		holder.distance.setText(lines.get(position).getAboutDistance()+"公里");
		holder.newPrice.setText(getContext().getResources().getString(R.string.ticket_price_number, 
				lines.get(position).getTicketPrice()));
		// The old price is shown struck through only when it is a valid string that parses to a
		// number different from the ticket price; an old price of "30" against 25 shows both,
		// while an equal price hides it and keeps the tag's space with INVISIBLE.
		if (AppHelper.isValidString(lines.get(position).getOldPrice())) { 
			Double oldPrice = Double.parseDouble(lines.get(position).getOldPrice());
			if (oldPrice == lines.get(position).getTicketPrice()) {
				holder.oldPrice.setVisibility(View.GONE);
				holder.limitTimePrice.setVisibility(View.INVISIBLE);
			} else {
				holder.oldPrice.setText(getContext().getResources().getString(R.string.ticket_price_number, 
						oldPrice));
				holder.oldPrice.setVisibility(View.VISIBLE);
				holder.oldPrice.setVisibility(View.VISIBLE);
				holder.limitTimePrice.setVisibility(View.VISIBLE);
				// setFlags replaces every paint flag with just strike-through and anti-alias.
				holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG 
						| Paint.ANTI_ALIAS_FLAG);  
			}
		} else {
			holder.limitTimePrice.setVisibility(View.INVISIBLE);
			holder.oldPrice.setVisibility(View.GONE);
		}

		// A company-route value of 1 marks the name in blue; any other value gives black.
		if (lines.get(position).getCompanyRoute() == 1) {
			holder.routeName.setTextColor(blueColor);
		} else {
			holder.routeName.setTextColor(blackColor);
		}
		// Only "1" and "0" change the badge; any other value leaves it as the recycled view last
		// had it.
		if("1".equals(lines.get(position).getMonthlyTicketFlag())){
			// 此条线路有月票
			holder.monthTicket.setVisibility(View.VISIBLE);
		}else if("0".equals(lines.get(position).getMonthlyTicketFlag())){
			// 此线路无月票
			holder.monthTicket.setVisibility(View.GONE);
		}
		// Route type 3 is tagged "活动路线" and type 2 "旅游路线"; any other type hides the tag.
		if(lines.get(position).getRouteType() == 3){
			holder.activityTicket.setVisibility(View.VISIBLE);
			holder.activityTicket.setText("活动路线");
		}else if(lines.get(position).getRouteType() == 2){
			holder.activityTicket.setVisibility(View.VISIBLE);
			holder.activityTicket.setText("旅游路线");
		}else{
			holder.activityTicket.setVisibility(View.GONE);
		}
		
		// The comma-separated times are joined with " | " and everything from the last "|" on is
		// deleted, so "07:30,08:00" becomes "07:30 | 08:00 " with one trailing space.
		String[] times = lines.get(position).getClassesTimeText().split(",");
		
		StringBuffer showTime = new StringBuffer();
		for (int i = 0; i < times.length; i++) {
			showTime.append(times[i]).append(" | ");
		}
		showTime.delete(showTime.lastIndexOf("|"), showTime.length());
		holder.classTime.setText(showTime);
	}

	@Override
	public View createView(ViewGroup parent) {
		LayoutInflater inflater = getInflater();
		View convertView = inflater.inflate(R.layout.view_line_fave_new_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.routeName = (TextView) convertView.findViewById(R.id.route_name_tv);
		holder.distance = (TextView) convertView.findViewById(R.id.distance);
		holder.totalTime = (TextView) convertView.findViewById(R.id.total_time);
		holder.newPrice = (TextView) convertView.findViewById(R.id.new_price);
		holder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
		holder.limitTimePrice = (TextView) convertView.findViewById(R.id.limit_time_pirce);
		holder.monthTicket = (TextView) convertView.findViewById(R.id.month_ticket);
		holder.classTime = (TextView) convertView.findViewById(R.id.class_time);
		holder.activityTicket = (TextView) convertView.findViewById(R.id.activity_ticket);
		convertView.setTag(holder);
		return convertView;
	}

	private class ViewHolder {
		TextView routeName, distance, totalTime, newPrice, oldPrice, limitTimePrice, monthTicket, activityTicket,classTime;
	}
	
}

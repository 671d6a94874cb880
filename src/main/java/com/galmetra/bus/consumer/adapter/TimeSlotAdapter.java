/*
 * Shows departure time slots from ClassSchedule entries in a grid. Each cell shows its time and a
 * month-ticket badge, and it is styled from the entry's own isSelected flag. setTimeSlots replaces
 * the list without redrawing, so callers must notify the adapter afterwards.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.ClassSchedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeSlotAdapter extends BaseListAdapter {

	private List<ClassSchedule> timeSlots = new ArrayList<ClassSchedule>();
	private Map<Integer, Boolean> selectedTimes = new HashMap<Integer, Boolean>();

	public TimeSlotAdapter(Context context) {
		super(context);
	}

	public void setTimeSlots(List<ClassSchedule> timeSlots) {
		this.timeSlots = timeSlots;
	}

	public void setSelectedTimes(Map<Integer, Boolean> selectedTimes) {
		this.selectedTimes = selectedTimes;
	}

	private class ViewHolder {
		TextView timeText, monthTicket; 
		LinearLayout timeLayout;
	}
	
	@Override
	public void bindView(View view, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		ClassSchedule timeSlot = timeSlots.get(position);
		
		holder.timeText.setText(timeSlot.getClassesTime());
		// The month-ticket badge appears only for monthlyTickets "1" and "2", compared as strings, so a
		// null flag hides it.
		if("1".equals(timeSlot.getMonthlyTickets()) || "2".equals(timeSlot.getMonthlyTickets())){
			holder.monthTicket.setVisibility(View.VISIBLE);
		}else {
			holder.monthTicket.setVisibility(View.GONE);
		}
		// Selection comes from the entry itself: selected cells get white text on the
		// pressed-style drawable, and the others get orange text on the normal drawable.
		if(timeSlot.isSelected()){
			holder.timeText.setTextColor(getContext().getResources().getColor(R.color.white));
			holder.timeLayout.setBackground(getContext().getResources().getDrawable(R.drawable.icon_time_button_fall));
		}else {
			holder.timeText.setTextColor(getContext().getResources().getColor(R.color.common_orange));
			holder.timeLayout.setBackground(getContext().getResources().getDrawable(R.drawable.icon_time_button_normal));
		}

	}

	@Override
	public View createView(ViewGroup parent) {
		LayoutInflater inflater = getInflater();
		View convertView = inflater.inflate(
				R.layout.line_time_gridview_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.timeText = (TextView) convertView.findViewById(R.id.line_time_item_text);
		holder.monthTicket = (TextView) convertView.findViewById(R.id.month_ticket);
		holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.timeLayout);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public int getCount() {
		return timeSlots.size();
	}
	
	public ClassSchedule getTimeSlot(int position) {
		return timeSlots.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getTimeSlot(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}
	
}

/*
 * Shows the stops of one bus line as rows with a stop name, an arrival time, a start, middle or
 * end icon and a selection dot, and lets the user pick one stop. Rows are read from classTimes,
 * but getCount caps the row count at visibleLimit once there are more than two stops. A tap on a
 * row's dot toggles that stop's checked flag. Picking a new stop first clears the flags in
 * classTimes and in the static classTimeList lists of two activity classes. getSelectedTime reads
 * the choice back from selectedTimes, a separate list the caller supplies.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.ClassTimeInfo;
import com.galmetra.bus.consumer.ui.freebus.FreeBusListDetailActivity;
import com.galmetra.bus.consumer.ui.line.LineDetailNewActivity;

import java.util.ArrayList;
import java.util.List;

public class BusLineAdapter extends BaseListAdapter {
	/**
	 * List scanned by getSelectedTime. setSelectedTimes replaces the reference, so it sees the
	 * flags set on whatever ClassTimeInfo objects the caller put in it.
	 */
	private List<ClassTimeInfo> selectedTimes = new ArrayList<ClassTimeInfo>();

	/**
	 * Location id of the stop most recently checked through a dot tap.
	 */
	private String selectedTime = "";
	private List<ClassTimeInfo> classTimes = new ArrayList<ClassTimeInfo>();
	/**
	 * Row count getCount uses when there are more than two stops; the default of 2 shows only the
	 * first two.
	 */
	private int visibleLimit = 2;

	public BusLineAdapter(Context c) {
		super(c);
	}

	public void setSelectedTimes(List<ClassTimeInfo> selectedTimes) {
		this.selectedTimes = selectedTimes;
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows and up to two stops show all of them. With more, visibleLimit
		// rows show: 5 stops with limit 2 give 2 rows, and with limit 5 give 5 rows.
		return classTimes != null ? (classTimes.size() > 2 ? visibleLimit
				: classTimes.size()) : 0;
	}

	public ClassTimeInfo getClassTime(int position) {
		return this.classTimes.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getClassTime(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	/**
	 * Returns the location id of the first checked entry in selectedTimes, or an empty string when
	 * none is checked or the list is empty.
	 */
	public String getSelectedTime() {
		String locationId = "";
		for (ClassTimeInfo classTimeInfo : selectedTimes) {
			if(classTimeInfo.isChecked()) {
				locationId = classTimeInfo.getLocationId();
				break;
			}
		}
		return locationId;
	}
	
	public void setClassTimes(List<ClassTimeInfo> classTimes) {
		this.classTimes = classTimes;
	}

	public void setVisibleLimit(int limit) {
		this.visibleLimit = limit;
	}

	@Override
	public void bindView(View item, final int position) {
		// The holder is the tag createView attached, so item must be a view built by createView.
		BusLineViewHolder holder = (BusLineViewHolder) item.getTag();
		if (classTimes != null && classTimes.size() != 0) {
			final ClassTimeInfo time = classTimes.get(position);
			holder.routeNameText.setText(time.getLocationName());
			// A literal "null" string from the data hides the time view instead of printing the
			// word.
			if ("null".equals(time.getArrivalTime())) {
				holder.classTimeText.setVisibility(View.GONE);
			} else {
				holder.classTimeText.setVisibility(View.VISIBLE);
				holder.classTimeText.setText(time.getArrivalTime());
			}
			// The first row gets the start icon, the last row the end icon and all others the
			// arrow. The first test wins, so a one-stop list shows the start icon.
			if (position+1 == 1) {
				holder.iconDown.setBackground(getContext().getResources().getDrawable(
						R.drawable.icon_bus_line_start));
				holder.divider.setVisibility(View.VISIBLE);
			} else if(position+1 == classTimes.size()) {
				holder.iconDown.setBackground(getContext().getResources().getDrawable(
						R.drawable.icon_bus_line_end));
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.iconDown.setBackground(getContext().getResources().getDrawable(
						R.drawable.icon_bus_line_arrow));
				holder.divider.setVisibility(View.VISIBLE);
			}
			if (time.isChecked()) {
				holder.dotImage.setImageResource(R.drawable.icon_green_dot_hit);
			} else {
				holder.dotImage.setImageResource(R.drawable.icon_gray_dot);
			}
			// The listener is set again on every bind so that it captures this row's position and
			// item.
			holder.dotLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// the last stop cannot be selected
					if(!(position==classTimes.size()-1)){
						// Tapping a checked stop unchecks it. Tapping an unchecked stop clears
						// every flag first, so only this stop ends up checked, and then records
						// its id; notifyDataSetChanged redraws all dots.
						if (time.isChecked()) {
							time.setChecked(false);
						} else {
							clearSelections();
							time.setChecked(true);
							selectedTime = time.getLocationId();
						}
						notifyDataSetChanged();
					}
				}
				
				
			});
		}
	}
	
	/**
	 * Unchecks every entry in both activities' static lists, skipping a list that is null, and
	 * then in this adapter's classTimes.
	 */
	private void clearSelections(){
		
		if (FreeBusListDetailActivity.classTimeList != null) {
			for (ClassTimeInfo classTime : FreeBusListDetailActivity.classTimeList) {
				classTime.setChecked(false);
			}
		}

		if (LineDetailNewActivity.classTimeList != null) {
			for (ClassTimeInfo classTime : LineDetailNewActivity.classTimeList) {
				classTime.setChecked(false);
			}
		}

		for (ClassTimeInfo classTime : classTimes) {
			classTime.setChecked(false);
		}
	}

	@Override
	public View createView(ViewGroup parent) {
		View convertView;

		// Inflates a new row and stores a holder of its child views as the tag, which bindView
		// reads back instead of looking the views up on each bind.
		convertView = getInflater().inflate(R.layout.view_bus_line_list, parent, false);
		BusLineViewHolder holder = new BusLineViewHolder();

		holder.classTimeText = (TextView) convertView
				.findViewById(R.id.classTime);
		holder.routeNameText = (TextView) convertView
				.findViewById(R.id.route_name);
		holder.iconDown = (TextView) convertView.findViewById(R.id.icon_down);
		holder.divider = convertView.findViewById(R.id.divider);
		holder.dotLayout = (LinearLayout)convertView.findViewById(R.id.llDot);
		holder.dotImage = (ImageView)convertView.findViewById(R.id.ivDot);
		convertView.setTag(holder);
		return convertView;
	}

	private class BusLineViewHolder {
		TextView classTimeText;
		TextView routeNameText;
		TextView iconDown;
		View divider;
		LinearLayout dotLayout;
		ImageView dotImage;
	}
}

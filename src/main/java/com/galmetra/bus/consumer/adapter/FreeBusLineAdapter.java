/*
 * Binds pages of RouteStation records to the rows of a shuttle-route list. setItems starts a fresh
 * copy of a page and addItems appends to it; getCount, getItem and bindView all read that one
 * list, so the caller calls notifyDataSetChanged after either. createView inflates a row once and
 * keeps its text views in a holder, which bindView reads back through the view's tag.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.RouteStation;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the free shuttle routes of a company: name, stops, the stop nearest to the rider, the
 * departure times and the trip's time and distance.
 */
public class FreeBusLineAdapter extends BaseListAdapter {

	private static final String SEPARATOR = " > ";

	/**
	 * Never null; a null page simply leaves it empty.
	 */
	private List<RouteStation> items = new ArrayList<RouteStation>();

	public FreeBusLineAdapter(Context context) {
		super(context);
	}

	/**
	 * Returns the live list, so changes made through it change the rows until the next setItems.
	 */
	public List<RouteStation> getItems() {
		return items;
	}

	/**
	 * Replaces all rows with a copy of the given page.
	 */
	public void setItems(List<RouteStation> page) {
		// Builds a new list each time, so a list returned earlier by getItems no longer tracks the
		// rows.
		items = new ArrayList<RouteStation>();
		if (page != null) {
			items.addAll(page);
		}
	}

	/**
	 * Appends a page after the rows already shown.
	 */
	public void addItems(List<RouteStation> page) {
		if (page != null) {
			items.addAll(page);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View createView(ViewGroup parent) {
		View view = getInflater().inflate(R.layout.view_free_bus_list, parent, false);
		FreeBusViewHolder holder = new FreeBusViewHolder();
		holder.routeName = (TextView) view.findViewById(R.id.route_name);
		holder.stationList = (TextView) view.findViewById(R.id.station_list);
		holder.takeStation = (TextView) view.findViewById(R.id.take_station);
		holder.classTime = (TextView) view.findViewById(R.id.class_time);
		holder.totalTime = (TextView) view.findViewById(R.id.total_time);
		holder.distance = (TextView) view.findViewById(R.id.distance);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, int position) {
		FreeBusViewHolder holder = (FreeBusViewHolder) view.getTag();
		RouteStation route = items.get(position);

		holder.routeName.setText(route.getRouteName());
		// The numbers are joined to their minute and kilometre units as they come, with no
		// formatting.
		holder.totalTime.setText(route.getAboutTime() + "分钟");
		holder.distance.setText(route.getAboutDistance() + "公里");

		// "A,B,C" is shown as "A > B > C"
		StringBuilder stations = new StringBuilder();
		List<String> locations = route.getLocations();
		if (locations != null) {
			for (String location : locations) {
				// Blank entries are skipped so they leave no empty step; [A, " ", B] shows as "A >
				// B".
				if (location.trim().length() == 0) {
					continue;
				}
				if (stations.length() > 0) {
					stations.append(SEPARATOR);
				}
				stations.append(location);
			}
		}
		holder.stationList.setText(stations);

		String locationName = route.getLocationName();
		// An unset stop clears the label, since a recycled row may still show another route's
		// stop.
		holder.takeStation.setText(isBlank(locationName) ? "" : locationName);

		// departure times, "07:30,08:00" (or "/"-separated) shown as "07:30 | 08:00"
		String classes = route.getClassesList();
		if (isBlank(classes)) {
			// With no times the label shows a no-schedule text rather than staying empty.
			holder.classTime.setText("暂无排班");
		} else {
			StringBuilder times = new StringBuilder();
			// Splits on commas or slashes. "07:30,/08:00" yields "07:30", "" and "08:00"; the
			// empty piece is dropped, giving "07:30 | 08:00".
			for (String time : classes.split("[,/]")) {
				if (time.trim().length() == 0) {
					continue;
				}
				if (times.length() > 0) {
					times.append(" | ");
				}
				times.append(time.trim());
			}
			holder.classTime.setText("乘车时间:  " + times);
		}
	}

	private static boolean isBlank(String text) {
		// The literal text "null" also counts as blank.
		return text == null || text.trim().length() == 0 || "null".equals(text);
	}

	private class FreeBusViewHolder {
		TextView routeName;
		TextView stationList;
		TextView takeStation;
		TextView classTime;
		TextView totalTime;
		TextView distance;
	}
}

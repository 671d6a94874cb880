/*
 * Draws a route's stations as rows, each name stacked one character per line, with start, end,
 * middle or current-station icons and an arrow between stations. When expanded, each row also
 * shows whether a bus is at that station or between it and the next, based on focusPosition.
 * Callers set stations, currentIndex, focusPosition and expanded before refreshing. stations has
 * no default, so it must be set before getCount is called.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;

import java.util.List;

public class StationListAdapter extends BaseListAdapter {
	/**
	 * One-based index of the current station. iconFor marks the row at currentIndex - 1, so the
	 * default of 0 marks no row.
	 */
	private int currentIndex = 0;
	private List<String> stations;
	/**
	 * One-based bus position as bindView reads it: a whole value places the bus at a station, and
	 * a fraction places it between that station and the next.
	 */
	private float focusPosition = 0f;
	private boolean expanded = false;

	public StationListAdapter(Context c) {
		super(c);
	}

	public void setStations(List<String> pointNames) {
		this.stations = pointNames;
	}

	public void setCurrentIndex(int id) {
		currentIndex = id;
	}

	public void setFocusPosition(float focus) {
		focusPosition = focus;
	}

	public void setExpanded(boolean isExpanded) {
		expanded = isExpanded;
	}

	@Override
	public void bindView(View item, int position) {
		StationViewHolder holder = (StationViewHolder) item.getTag();

		// Collapsed rows remove the bus images from the layout. Expanded rows keep their space as
		// INVISIBLE and then show at most one of them.
		if (!expanded) {
			holder.carLeftImg.setVisibility(View.GONE);
			holder.carRightImg.setVisibility(View.GONE);
		} else {
			holder.carLeftImg.setVisibility(View.INVISIBLE);
			holder.carRightImg.setVisibility(View.INVISIBLE);
			// bus at this station shows on the left, bus between this and the next station on the right
			if (position == (focusPosition - 1)) {
				holder.carLeftImg.setVisibility(View.VISIBLE);
			} else if (position < (focusPosition - 1)
					&& focusPosition < (position + 2)) {
				holder.carRightImg.setVisibility(View.VISIBLE);
			}
		}

		holder.icon.setBackgroundResource(iconFor(position));
		holder.nameText.setText(formatVertical(stations.get(position)));
		// The last station gets no arrow, since no station follows it.
		if (stations.size() - 1 == position) {
			holder.toImg.setVisibility(View.GONE);
		} else {
			holder.toImg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View createView(ViewGroup parent) {
		View convertView = getInflater().inflate(R.layout.station_list_item, parent,
				false);
		StationViewHolder holder = new StationViewHolder();
		holder.icon = (ImageView) convertView
				.findViewById(R.id.station_icon_img);
		holder.nameText = (TextView) convertView
				.findViewById(R.id.station_name_tv);
		holder.toImg = (ImageView) convertView.findViewById(R.id.station_to_img);
		holder.carLeftImg = (ImageView) convertView.findViewById(R.id.station_car_img_l);
		holder.carRightImg = (ImageView) convertView.findViewById(R.id.station_car_img_r);
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Puts a newline after every character, so "ABC" becomes A, B and C, each followed by a
	 * newline, and the name reads top to bottom. A null name throws.
	 */
	private String formatVertical(String name) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			sb.append(name.charAt(i)).append("\n");
		}
		return sb.toString();

	}

	private class StationViewHolder {
		ImageView icon;
		TextView nameText;
		ImageView toImg;
		ImageView carLeftImg;
		ImageView carRightImg;
	}

	/**
	 * The start and end icons are chosen first, and the current-station icon then overrides
	 * either, so currentIndex 1 puts the current icon on row 0.
	 */
	private int iconFor(int index) {
		int resid = R.drawable.icon_middle_station;
		if (index == 0) {
			resid = R.drawable.icon_start_station;
		} else if (stations.size() - 1 == index) {
			resid = R.drawable.icon_end_station;
		}
		if (currentIndex - 1 == index) {
			resid = R.drawable.icon_current_station;
		}
		return resid;
	}

	@Override
	public int getCount() {
		return stations.size();
	}

	/**
	 * getItem and getItemId defer to the base class rather than reading stations.
	 */
	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
}

/*
 * Lists the stops of one bus run as rows of arrival time and stop name, with the selected stop
 * drawn in orange. createView inflates a row and tags it with a StationViewHolder, and bindView
 * fills it from the ClassTimeInfo at that position. The last row drops its divider and, when it
 * has a time, its down arrow, so the chain ends there.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.ClassTimeInfo;
import com.galmetra.bus.consumer.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class StationListAdapter2 extends BaseListAdapter {
	/**
	 * Compared with each stop's location name, not with its time; setSelectedTime and
	 * setSelectedTimeText both set it.
	 */
	private String mSelectedTime;
	private List<ClassTimeInfo> mTimes;


	public StationListAdapter2(Context context) {
		super(context);
		this.mTimes = new ArrayList<>();
	}

	public void setSelectedTime(String selectedTime) {
		mSelectedTime = selectedTime;
	}

	@Override
	public int getCount() {
		return mTimes.size();
	}

	@Override
	public Object getItem(int position) {
		return getTime(position);
	}

	public ClassTimeInfo getTime(int position) {
		return mTimes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setSelectedTimeText(String selectedTime) {
		this.mSelectedTime = selectedTime;
	}
	public void setTimes(List<ClassTimeInfo> times) {
		this.mTimes = times;
	}

	@Override
	public void bindView(View convertView, int position) {
		StationViewHolder mViewHolder = (StationViewHolder)convertView.getTag();
		mViewHolder.timeText.setText(mTimes.get(position).getArrivalTime());
		mViewHolder.routeNameText.setText(mTimes.get(position).getLocationName());

		//与选中值相同的站点显示为橙色
		if(AppHelper.isNotEmpty(mSelectedTime)) {
			// A color is set on every branch, so a recycled row never keeps the orange of another
			// stop.
			if(mSelectedTime.equals(mTimes.get(position).getLocationName())) {
				mViewHolder.routeNameText.setTextColor(getContext().getResources().getColor(R.color.common_orange));
			} else {
				mViewHolder.routeNameText.setTextColor(getContext().getResources().getColor(R.color.common_black_text));
			}
		} else {
			mViewHolder.routeNameText.setTextColor(getContext().getResources().getColor(R.color.common_black_text));
		}
		//判断时间是否为null
		if("null".equals(mTimes.get(position).getArrivalTime())) {
			// A missing arrival time comes as the literal string "null". Such a row hides its time
			// block but still draws a divider unless it is the last row.
			mViewHolder.timeLayout.setVisibility(View.GONE);
			if(position + 1 == mTimes.size()) {
				mViewHolder.divider.setVisibility(View.GONE);
			} else {
				mViewHolder.divider.setVisibility(View.VISIBLE);
			}
		} else {
			mViewHolder.timeLayout.setVisibility(View.VISIBLE);
			//if last，then not show
			if(position + 1 == mTimes.size()) {
				mViewHolder.downIcon.setVisibility(View.GONE);
				mViewHolder.divider.setVisibility(View.GONE);
			} else {
				mViewHolder.downIcon.setVisibility(View.VISIBLE);
				mViewHolder.divider.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public View createView(ViewGroup parent) {
		View convertView = getInflater().inflate(R.layout.station_list_item_new, parent, false);
		StationViewHolder mViewHolder = new StationViewHolder();
		mViewHolder.timeText = (TextView)convertView.findViewById(R.id.classTime);
		mViewHolder.routeNameText = (TextView)convertView.findViewById(R.id.route_name);
		mViewHolder.downIcon = (TextView)convertView.findViewById(R.id.icon_down);
		mViewHolder.divider = convertView.findViewById(R.id.divider);
		mViewHolder.timeLayout = convertView.findViewById(R.id.time_layout);
		convertView.setTag(mViewHolder);
		return convertView;
	}

	private class StationViewHolder {
		TextView timeText;
		TextView routeNameText;
		TextView downIcon;
		View divider;
		View timeLayout;

		private StationViewHolder() {
		}
	}
}

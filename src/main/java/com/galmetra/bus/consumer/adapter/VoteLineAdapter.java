/*
 * Lists shared routes that users can vote for. Each row shows the creator, a +N vote count, the
 * departure time, the start and end addresses and an appreciate button. It extends BaseAdapter
 * directly and does its own row recycling in getView. A tap on the button of a route not yet
 * appreciated passes the route's id to an AppreciateListener. markAppreciated applies a vote
 * locally by setting the flag and adding one to the count.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.RouteShare;

import java.util.ArrayList;
import java.util.List;

public class VoteLineAdapter extends BaseAdapter {
	/**
	 * Holds a row's child views; createView stores it as the row's tag and bindView reads it back.
	 */
	public static class VoteLineViewHolder {
		TextView createrName;

		TextView appreciateNumber;

		TextView startBusTime;

		TextView startLocation;

		TextView endLocation;

		ImageView appreciateButton;

	}

	/**
	 * Receives the id of a route whose appreciate button was tapped while it was not yet
	 * appreciated.
	 */
	public interface AppreciateListener {
		void onAppreciate(int madeRouteId);
	}

	private Context context;
	private LayoutInflater inflater;
	private List<RouteShare> items = new ArrayList<RouteShare>();

	/**
	 * Holds the vote count of the row bound most recently and is overwritten on every bind.
	 */
	private int appreciateCount;

	/**
	 * Stays null until setAppreciateListener is called; until then taps do nothing.
	 */
	private AppreciateListener listener = null;

	public VoteLineAdapter(Context c) {
		context = c;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		items.clear();
		for (RouteShare holder : items) {
			items.add(holder);
		}
	}

	public void setAppreciateListener(AppreciateListener listener) {
		this.listener = listener;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public List<RouteShare> getItems() {
		return items;
	}

	/**
	 * Marks the first route with the given id as appreciated and adds one to its count, so 4
	 * becomes 5. An unknown id changes nothing, and rows redraw only after notifyDataSetChanged.
	 */
	public void markAppreciated(int madeRouteId) {
		for (RouteShare holder : items) {
			if (holder.getMadeRouteId() == madeRouteId) {
				holder.setIsAppreciate(1);
				holder.setVoteCount(holder.getVoteCount() + 1);
				break;
			}
		}
	}

	/**
	 * Keeps the caller's list, so replaceItems and appendItems later modify that same list in
	 * place.
	 */
	public void setItems(List<RouteShare> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public RouteShare getItemAt(int id) {
		return items.get(id);
	}
	
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public long getItemId(int position) {
		return (long) position;
	}

	/**
	 * Clears the current list and copies the elements of vp into it, so vp itself is not kept. If
	 * vp is the current list, clearing empties it first and nothing is added.
	 */
	public void replaceItems(List<RouteShare> vp) {
		this.items.clear();
		for (RouteShare holder : vp) {
			items.add(holder);
		}
	}

	/**
	 * Adds the elements of vp to the end in order; items must be a mutable list.
	 */
	public void appendItems(List<RouteShare> vp) {
		for (RouteShare holder : vp) {
			items.add(holder);
		}
	}

	/**
	 * Builds a row only when no recycled view is given, and then binds the data every time.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View cv = convertView;
		if (cv == null) {
			cv = createView(parent);
		}
		bindView(cv, position);
		return cv;
	}
	


	private void bindView(View item, int position) {
		VoteLineViewHolder holder = (VoteLineViewHolder) item.getTag();
		final RouteShare voteItem = getItemAt(position);
		holder.createrName.setText(voteItem.getUserName());
		appreciateCount = voteItem.getVoteCount();
		holder.appreciateNumber.setText("+"+appreciateCount);
		holder.startBusTime.setText("发车时间： " + voteItem.getSendTime());
		holder.startLocation.setText(voteItem.getStartAddress());
		holder.endLocation.setText(voteItem.getEndAddress());
		// isAppreciate 1 shows the filled icon; any other value shows the empty one.
		if (voteItem.getIsAppreciate() == 1) {
			holder.appreciateButton
					.setBackgroundResource(R.drawable.icon_has_appreciate);
		} else {
			holder.appreciateButton
					.setBackgroundResource(R.drawable.icon_not_appreciate);
		}
		// A new listener on every bind captures this row's item. The tap fires the listener only
		// when isAppreciate is 0.
		holder.appreciateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (voteItem.getIsAppreciate() == 0) {
					if (listener != null) {
						listener.onAppreciate(voteItem.getMadeRouteId());
					}
				}
			}

		});
	}

	/**
	 * Inflates the row layout and caches each child view in a holder stored as the tag.
	 */
	private View createView(ViewGroup parent) {
		View convertView;
		convertView = inflater.inflate(R.layout.view_vote_line, parent, false);
		VoteLineViewHolder holder = new VoteLineViewHolder();

		holder.createrName = (TextView) convertView
				.findViewById(R.id.creater_name);
		holder.appreciateNumber = (TextView) convertView
				.findViewById(R.id.appreciate_number);
		holder.startBusTime = (TextView) convertView
				.findViewById(R.id.start_bus_time);
		holder.startLocation = (TextView) convertView
				.findViewById(R.id.start_location);
		holder.endLocation = (TextView) convertView
				.findViewById(R.id.end_location);
		holder.appreciateButton = (ImageView) convertView
				.findViewById(R.id.appreciate_btn);
		convertView.setTag(holder);
		return convertView;
	}
}

package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the message centre: title, time and text of each pushed message. Type 1 messages are
 * system messages and are marked as such.
 */
public class InfoListAdapter extends BaseListAdapter {

	private List<PushMessage> messages = new ArrayList<PushMessage>();

	public InfoListAdapter(Context context) {
		super(context);
	}

	/**
	 * Replaces all rows with a copy of the given page.
	 */
	public void setData(List<PushMessage> page) {
		messages = new ArrayList<PushMessage>();
		if (page != null) {
			messages.addAll(page);
		}
	}

	/**
	 * Appends a page after the rows already shown.
	 */
	public void addData(List<PushMessage> page) {
		if (page != null) {
			messages.addAll(page);
		}
	}

	public PushMessage getPushMessage(int position) {
		return messages.get(position);
	}

	/**
	 * An index outside the rows is ignored.
	 */
	public void removeItem(int position) {
		if (position >= 0 && position < messages.size()) {
			messages.remove(position);
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getPushMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View createView(ViewGroup parent) {
		View view = getInflater().inflate(R.layout.view_info_center, parent, false);
		InfoViewHolder holder = new InfoViewHolder();
		holder.type = (TextView) view.findViewById(R.id.info_type);
		holder.title = (TextView) view.findViewById(R.id.info_title);
		holder.time = (TextView) view.findViewById(R.id.info_time);
		holder.content = (TextView) view.findViewById(R.id.content);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, int position) {
		InfoViewHolder holder = (InfoViewHolder) view.getTag();
		PushMessage message = messages.get(position);
		holder.type.setText(message.getType() == 1 ? "系统消息" : "消息");
		holder.title.setText(message.getTitle());
		// "yyyy-MM-dd HH:mm:ss" is shown without the seconds
		String time = message.getCreateTime();
		holder.time.setText(time != null && time.length() > 16 ? time.substring(0, 16) : time);
		holder.content.setText(message.getContent());
	}

	private class InfoViewHolder {
		TextView type;
		TextView title;
		TextView time;
		TextView content;
	}
}

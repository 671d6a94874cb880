package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the adapters that are handed a context and a ready list, and build their rows in their
 * own getView. The list is kept by reference, so changes the caller makes to it show after
 * notifyDataSetChanged. list and dataList are two names for that same list.
 */
public abstract class ContextListBaseAdapter extends BaseAdapter {

	protected Context context;
	protected List list;
	protected List dataList;

	public ContextListBaseAdapter(Context context, List list) {
		this.context = context;
		// a null list gives no rows
		this.list = list != null ? list : new ArrayList();
		this.dataList = this.list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

/*
 * Feeds a list of plain hot-search words to BaseListAdapter by supplying row inflation and
 * binding, with one text row per word.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;

import java.util.ArrayList;
import java.util.List;

public class HotSearchAdapter extends BaseListAdapter {
	
	/**
	 * setHotWords replaces this list wholesale without copying it; getCount reads its size, so an
	 * empty list shows no rows.
	 */
	private List<String> hotWords = new ArrayList<String>();
	
	public HotSearchAdapter(Context context) {
		super(context);
	}
	
	public void setHotWords(List<String> hotWords){
		this.hotWords = hotWords;
	}

	@Override
	public void bindView(View view, int position) {
		HotSearchViewHolder holder = (HotSearchViewHolder) view.getTag();
		holder.nameText.setText(hotWords.get(position));
	}

	@Override
	public View inflateView(ViewGroup parent) {
		View view = getInflater().inflate(R.layout.search_hot_item,
				parent, false);
		HotSearchViewHolder holder = new HotSearchViewHolder();
		holder.nameText = (TextView) view.findViewById(R.id.search_hot_name);
		view.setTag(holder);
		return view;
	}

	@Override
	public int getCount() {
		return hotWords.size();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);		
	}
	
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	private class HotSearchViewHolder {
		TextView nameText;
	}
}

/*
 * Lists tourism routes as rows that show each route's title and remarks. The routes come from a
 * list that setTours replaces by reference.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.model.TourismRoute;

import java.util.ArrayList;
import java.util.List;

public class TourDetailListAdapter extends BaseListAdapter{
	List<TourismRoute> tours = new ArrayList<TourismRoute>();
	private AQuery query;
	
	public TourDetailListAdapter(Context c) {
		super(c);
		query = new AQuery(c);
	}

	/**
	 * Keeps the caller's list itself, so later changes to it appear once the adapter is refreshed.
	 */
	public void setTours(List<TourismRoute> layers) {
		this.tours = layers;
	}
	
	@Override
	public int getCount() {
		// The list must not be null; after setTours(null) this throws.
		return tours.size();
	}
	
	public TourismRoute getTour(int position) {
		return this.tours.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getTour(position);
	}

	@Override
	public long getItemId(int position) {
		return (long)position;
	}

	@Override
	public void bindView(View item, int position) {
		// The holder comes from the tag that createView set.
		TourDetailViewHolder holder = (TourDetailViewHolder) item.getTag();
		TourismRoute l = tours.get(position);
		  
		holder.titleText.setText(l.getTitle());
		holder.infoText.setText(l.getRemarks());	
	
	}

	@Override
	public View createView(ViewGroup parent) {
		View convertView;
		 
		// Inflates the row and caches its image, title and info views in a holder stored as the
		// tag.
		convertView = getInflater().inflate(R.layout.view_tour_detail_list, parent, false);
		TourDetailViewHolder holder = new TourDetailViewHolder();
		 
		holder.image = (ImageView)convertView.findViewById(R.id.tour_img);
	    holder.titleText = (TextView)convertView.findViewById(R.id.tour_title);
	    holder.infoText = (TextView)convertView.findViewById(R.id.tour_info);
	   
		convertView.setTag(holder);
		return convertView;
	}
	
	private class TourDetailViewHolder {
		ImageView image;
		TextView titleText;
		TextView infoText;
	}
}

/*
 * Shows tourism routes as rows with a remote image, a title and remarks. setTours and replaceTours
 * swap the list, and appendTours adds to it for paging. Each image URL is buildApiUrl applied to
 * the route's picture path, loaded by AQuery with a no-banner placeholder. Both the raw path and
 * the URL are logged through Logger.error on every bind.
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
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TourListAdapter extends BaseListAdapter{
	private List<TourismRoute> tours = new ArrayList<TourismRoute>();
	private AQuery query;
	
	public TourListAdapter(Context c) {
		super(c);
		query = new AQuery(c);
	}

	public void setTours(List<TourismRoute> layers) {
		this.tours = layers;
	}
	
	public void replaceTours(List<TourismRoute> t)
	{
		this.tours = t;
	}
	
	public void appendTours(List<TourismRoute> t)
	{
		// Adds into the current list object, which after setTours or replaceTours is the caller's
		// own list.
		tours.addAll(t);
	}
	
	@Override
	public int getCount() {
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
		TourViewHolder holder = (TourViewHolder) item.getTag();
		TourismRoute l = tours.get(position);
		  
		holder.titleText.setText(l.getTitle());
		holder.infoText.setText(l.getRemarks());	
	
		String picNamePath = l.getPicName();
		// Logs at error level on every bind, including the rebinds that happen while the list
		// scrolls.
		Logger.error("devlog2", "picNamePath = " + picNamePath);
		// The path is passed on as it is, without the "../" trimming that NewTourListAdapter
		// applies.
		String picNameUrl = AppUtility.buildApiUrl(picNamePath);
		Logger.error("devlog", "picNamePath = " + picNameUrl);
		// Memory and file caching are on, there is no target width, and the drawable is shown when
		// loading fails.
		query.id(holder.image).image(picNameUrl, true, true, 0, R.drawable.icon_no_banner);
	}

	@Override
	public View createView(ViewGroup parent) {
		View convertView;
		 
		convertView = getInflater().inflate(R.layout.view_tourist_list, parent, false);
		TourViewHolder holder = new TourViewHolder();
		 
		holder.image = (ImageView)convertView.findViewById(R.id.image_big);
	    holder.titleText = (TextView)convertView.findViewById(R.id.tour_title);
	    holder.infoText = (TextView)convertView.findViewById(R.id.tour_info);
	   
		convertView.setTag(holder);
		return convertView;
	}
	
	private class TourViewHolder {
		ImageView image;
		TextView titleText;
		TextView infoText;
	}
}

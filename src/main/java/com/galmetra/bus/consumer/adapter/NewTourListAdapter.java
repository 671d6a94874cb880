/*
 * Shows tourism routes as cards with an image, title, remarks, region and either a price or a
 * sold-out label. The route list can be set, replaced or extended for paging. Images load through
 * AQuery from a URL built from each route's picture path, with a placeholder drawable.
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

import java.util.ArrayList;
import java.util.List;

public class NewTourListAdapter extends BaseListAdapter {
	List<TourismRoute> tours = new ArrayList<TourismRoute>();
	private AQuery query;

	public NewTourListAdapter(Context c) {
		super(c);
		// One AQuery bound to the context is reused for every row's image load.
		query = new AQuery(c);
	}

	public void setTours(List<TourismRoute> layers) {
		this.tours = layers;
	}

	public void replaceTours(List<TourismRoute> t) {
		this.tours = t;
	}

	/**
	 * Adds to the current list in place. After setTours or replaceTours this is the caller's own
	 * list, which must support addAll.
	 */
	public void appendTours(List<TourismRoute> t) {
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
		return (long) position;
	}

	@Override
	public void bindView(View item, int position) {
		NewTourViewHolder holder = (NewTourViewHolder) item.getTag();
		TourismRoute l = tours.get(position);

		holder.titleText.setText(l.getTitle());
		holder.infoText.setText(l.getRemarks());
		// Status 0 shows the sold-out text, and status 1 shows the price after a yuan sign, so
		// price 88 shows ￥88. Any other status leaves the label as it was.
		if (l.getStatus() == 0) {
			holder.priceText.setText("已售罄");
		} else if (l.getStatus() == 1) {
			holder.priceText.setText("￥" + l.getPrice());
		}

		holder.placeText.setText(l.getRegionName());

		String picNamePath = l.getPicName();

		// A path containing "../" anywhere loses its first two characters, so "../img/a.jpg"
		// becomes "/img/a.jpg" before buildApiUrl; other paths pass unchanged. A null picture path
		// throws here.
		String picNameUrl = AppUtility.buildApiUrl((picNamePath.indexOf("../") != -1) ? picNamePath
				.substring(2) : picNamePath);
		// The two true flags turn on AQuery's memory and file caches, 0 means no target width, and
		// the drawable is the fallback image.
		query.id(holder.image).image(picNameUrl, true, true, 0,
				R.drawable.background_tour_no_pic);
	}

	@Override
	public View createView(ViewGroup parent) {
		View convertView;

		convertView = getInflater().inflate(R.layout.view_new_tourist_list, parent, false);
		NewTourViewHolder holder = new NewTourViewHolder();

		holder.image = (ImageView) convertView.findViewById(R.id.image_big);
		holder.titleText = (TextView) convertView.findViewById(R.id.tour_title);
		holder.infoText = (TextView) convertView.findViewById(R.id.tour_info);
		holder.placeText = (TextView) convertView.findViewById(R.id.place);
		holder.priceText = (TextView) convertView.findViewById(R.id.price);

		convertView.setTag(holder);
		return convertView;
	}

	private class NewTourViewHolder {
		ImageView image;
		TextView titleText;
		TextView infoText;
		TextView placeText;
		TextView priceText;
	}
}

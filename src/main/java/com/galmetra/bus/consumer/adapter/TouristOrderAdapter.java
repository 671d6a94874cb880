/*
 * Binds TourismOrder records to rows of the tour orders list, each with a picture loaded through
 * AQuery. setData keeps the caller's list and addData appends pages to that same list, so the
 * caller calls notifyDataSetChanged after either. createView finds a row's views once and keeps
 * them in a holder, which bindView reads back through the view's tag.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.model.TourismOrder;
import com.galmetra.bus.consumer.util.AppUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the tour orders: picture, route name, order time, state and total price.
 */
public class TouristOrderAdapter extends BaseListAdapter {

	private List<TourismOrder> orders = new ArrayList<TourismOrder>();
	/**
	 * One AQuery built on the adapter's context, reused for every row's picture.
	 */
	private AQuery query;

	public TouristOrderAdapter(Context context) {
		super(context);
		query = new AQuery(context);
	}

	/**
	 * Keeps the caller's list itself, so addData appends to that list.
	 */
	public void setData(List<TourismOrder> orders) {
		// A null list becomes an empty one, so getCount and addData never see null.
		this.orders = orders != null ? orders : new ArrayList<TourismOrder>();
	}

	public void addData(List<TourismOrder> page) {
		// A null page adds nothing.
		if (page != null) {
			orders.addAll(page);
		}
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View createView(ViewGroup parent) {
		View view = getInflater().inflate(R.layout.view_my_tourist_item, parent, false);
		TourOrderViewHolder holder = new TourOrderViewHolder();
		holder.image = (ImageView) view.findViewById(R.id.tour_image);
		holder.routeName = (TextView) view.findViewById(R.id.tour_route_name);
		holder.orderTime = (TextView) view.findViewById(R.id.order_time);
		holder.orderStatus = (TextView) view.findViewById(R.id.order_status);
		holder.totalPrice = (TextView) view.findViewById(R.id.tour_total_price);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, int position) {
		TourOrderViewHolder holder = (TourOrderViewHolder) view.getTag();
		TourismOrder order = orders.get(position);

		holder.routeName.setText(order.getTourismRouteName());
		// "yyyy-MM-dd HH:mm:ss" is shown without the seconds
		String createTime = order.getCreateTime();
		// A 19-character time is cut to its first 16 characters; times of 16 characters or fewer
		// are shown whole.
		holder.orderTime.setText(createTime != null && createTime.length() > 16
				? createTime.substring(0, 16) : createTime);
		holder.totalPrice.setText(order.getTotalPrice() + "元");
		// the same states as the order detail
		String status = order.getStatus();
		// The status is compared as text, so null or any value other than "1", "2" or "3" shows as
		// unpaid.
		if ("1".equals(status)) {
			holder.orderStatus.setText("已付款");
		} else if ("2".equals(status)) {
			holder.orderStatus.setText("退款中");
		} else if ("3".equals(status)) {
			holder.orderStatus.setText("退款完成");
		} else {
			holder.orderStatus.setText("未付款");
		}
		// This runs on every bind so a recycled row's old picture is replaced. The URL is built
		// from the order's picture path, and the no-picture drawable is passed as the fallback.
		query.id(holder.image).image(AppUtility.buildApiUrl(order.getTourismMiniPic()), true, true,
				0, R.drawable.background_tour_no_pic);
	}

	private class TourOrderViewHolder {
		ImageView image;
		TextView routeName;
		TextView orderTime;
		TextView orderStatus;
		TextView totalPrice;
	}
}

/*
 * Shows bus route search results. Each row carries the route name, travel time in minutes,
 * distance in kilometres, ticket price and boarding stop, plus an optional struck-through old
 * price, badges for monthly tickets and route type, and the run times. The route name is drawn in
 * a highlight color for company routes and in the normal text color otherwise; both colors are
 * read once in the constructor. getView reuses recycled rows, inflateView caches the ten text
 * views in a holder, and bindView sets the fields on every call.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.RouteInfo;
import com.galmetra.bus.consumer.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class RouteSearchAdapter extends BaseAdapter {

	/**
	 * setItems and replaceItems swap this list without copying; addItems appends in place, so the
	 * current list must be modifiable.
	 */
	private List<RouteInfo> items = new ArrayList<RouteInfo>();
	private Context context;
	private LayoutInflater inflater;
	private String keyword;
	private static final String SEPARATOR = " > ";
	private int highlightColor;
	private int textColor;

	public RouteSearchAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		highlightColor = this.context.getResources().getColor(
				R.color.common_blue);
		textColor = this.context.getResources()
				.getColor(R.color.common_black_text);
	}

	public List<RouteInfo> getItems() {
		return items;
	}

	public void setItems(List<RouteInfo> items) {
		this.items = items;
	}

	public void replaceItems(List<RouteInfo> items) {
		this.items = items;
	}

	public void addItems(List<RouteInfo> items) {
		this.items.addAll(items);
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflateView(parent);
		}
		bindView(view, position);
		return view;
	}

	private void bindView(View view, final int position) {
		RouteViewHolder holder = (RouteViewHolder) view.getTag();
		String name = items.get(position).getRouteName();
		String p = items.get(position).getTicketPrice();
		// The ticket price must be a numeric string, or parseDouble throws.
		Double price = Double.parseDouble(p);
		holder.routeName.setText(name);

		holder.totalTime.setText(items.get(position).getAboutTime() + "分钟");
		holder.distance.setText(items.get(position).getAboutDistance() + "公里");
		holder.newPrice.setText(context.getResources().getString(
				R.string.ticket_price_number, price));
		holder.takeStation.setText(items.get(position).getLocationName());
		if (AppHelper.isValidString(items.get(position).getOldPrice())) {
			String oldPriceText = (items.get(position).getOldPrice());
			Double oldPriceValue = Double.parseDouble(oldPriceText);
			// The old price is shown only when it differs from the current price. Equal prices
			// hide it with GONE and hide the limited-price label with INVISIBLE, so that label
			// keeps its space.
			if (oldPriceValue.doubleValue() == price.doubleValue()) {
				holder.oldPrice.setVisibility(View.GONE);
				holder.limitPrice.setVisibility(View.INVISIBLE);
			} else {
				holder.oldPrice.setText(context.getResources().getString(
						R.string.ticket_price_number, oldPriceValue));
				holder.oldPrice.setVisibility(View.VISIBLE);
				holder.limitPrice.setVisibility(View.VISIBLE);
				// setFlags replaces all paint flags with strike-through plus anti-aliasing rather
				// than adding to the existing flags.
				holder.oldPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中间横线

			}
		} else {
			holder.limitPrice.setVisibility(View.INVISIBLE);
			holder.oldPrice.setVisibility(View.GONE);
		}

		// Only the value 1 counts as a company route.
		if (items.get(position).getIsCompanyRoute() == 1) {
			holder.routeName.setTextColor(highlightColor);
		} else {
			holder.routeName.setTextColor(textColor);
		}

		// Values other than "1" and "0" leave the badge as the recycled row had it.
		if ("1".equals(items.get(position).getIsMonthlyTicket())) {
			holder.monthTicket.setVisibility(View.VISIBLE);
		} else if ("0".equals(items.get(position).getIsMonthlyTicket())) {
			holder.monthTicket.setVisibility(View.GONE);
		}

		// Route type 2 gets the tourism-route badge and type 3 the event-route badge; every other
		// type hides the badge.
		if (items.get(position).getRouteType() == 2) {
			holder.activityTicket.setVisibility(View.VISIBLE);
			holder.activityTicket.setText("旅游路线");
		}else if (items.get(position).getRouteType() == 3) {
			holder.activityTicket.setVisibility(View.VISIBLE);
			holder.activityTicket.setText("活动路线");
		}else{
			holder.activityTicket.setVisibility(View.GONE);
		}

		// 排班时间 若无对应排班显示 暂无排班
		String classStr = items.get(position).getClassesList();
		if (AppHelper.isValidString(classStr)) {
			String[] c = classStr.split(",");
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < c.length; i++) {
				result.append(c[i]);
				result.append(" | ");
			}
			// Each run time is followed by " | ", and then everything from the last bar onward is
			// cut. For example, "a,b,c" builds "a | b | c | " and ends as "a | b | c " with one
			// trailing space.
			result.delete(result.lastIndexOf("|"), result.length());

			holder.classTime.setText("乘车时间:  " + result);
		} else {
			holder.classTime.setText("暂无排班");
		}

	}

	private View inflateView(ViewGroup parent) {
		View view = inflater.inflate(R.layout.view_search_item_new, parent,
				false);
		RouteViewHolder holder = new RouteViewHolder();
		holder.routeName = (TextView) view.findViewById(R.id.route_name_tv);
		holder.distance = (TextView) view.findViewById(R.id.distance);
		holder.totalTime = (TextView) view.findViewById(R.id.total_time);
		holder.newPrice = (TextView) view.findViewById(R.id.new_price);
		holder.oldPrice = (TextView) view.findViewById(R.id.old_price);
		holder.limitPrice = (TextView) view.findViewById(R.id.limit_time_pirce);
		holder.monthTicket = (TextView) view.findViewById(R.id.month_ticket);
		holder.takeStation = (TextView) view.findViewById(R.id.take_station);
		holder.classTime = (TextView) view.findViewById(R.id.class_time);
		holder.activityTicket =(TextView) view.findViewById(R.id.activity_ticket);
		view.setTag(holder);
		return view;
	}

	private class RouteViewHolder {
		TextView routeName;
		TextView distance;
		TextView totalTime;
		TextView newPrice;
		TextView oldPrice;
		TextView limitPrice;
		TextView monthTicket;
		TextView classTime;
		TextView activityTicket;
		TextView takeStation;
	}

}

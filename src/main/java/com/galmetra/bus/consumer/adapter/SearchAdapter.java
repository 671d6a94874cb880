/*
 * Binds left-right search results (RouteDetail) to rows showing route name, time, distance, price
 * badges and riding times. getView reuses a recycled row or inflates a new one, whose views are
 * cached in a SearchViewHolder tag. bindView then fills those views from the route at that
 * position. The route name is always blue, the nearby-station block is always hidden, and schedule
 * times are comma-separated.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.RouteDetail;
import com.galmetra.bus.consumer.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认搜索，左右式搜索
 *
 */
public class SearchAdapter extends BaseAdapter{
	private static final String SEPARATOR = " > "; // 用于分割站点的字符
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * setRoutes and replaceRoutes keep the caller's list itself, and addRoutes appends to
	 * whichever list is held. No method here notifies the list widget.
	 */
	private List<RouteDetail> mRoutes;
	private String mKeyword;
	private int mBlueColor;
	public SearchAdapter(Context context) {
		this.mRoutes = new ArrayList<RouteDetail>();
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Resolved once; every route name is drawn in this color.
		mBlueColor = mContext.getResources().getColor(R.color.common_blue);
	}

	public List<RouteDetail> getRoutes() {
		return mRoutes;
	}

	public void setRoutes(List<RouteDetail> mRoutes) {
		this.mRoutes = mRoutes;
	}

	public void replaceRoutes(List<RouteDetail> routes) {
		this.mRoutes = routes;
	}

	public void addRoutes(List<RouteDetail> subRoutes) {
		this.mRoutes.addAll(subRoutes);
	}

	public LayoutInflater getInflater() {
		return mInflater;
	}

	public void setInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public String getKeyword() {
		return mKeyword;
	}

	public void setKeyword(String mKeyword) {
		this.mKeyword = mKeyword;
	}


	@Override
	public int getCount() {
		return mRoutes.size();
	}

	@Override
	public Object getItem(int position) {
		return mRoutes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(parent);
		}
		bindView(convertView, position);
		return convertView;
	}

	private void bindView(View convertView, int position) {
		SearchViewHolder mSearchViewHolder = (SearchViewHolder)convertView.getTag();
		String route_name = mRoutes.get(position).getRouteName();
		// Throws if the ticket price is null or not numeric.
		Double ticketPrice = Double.parseDouble(mRoutes.get(position).getTicketPrice());
		//左右搜索 始终显示线路名称为蓝色
		mSearchViewHolder.routeNameText.setText(route_name);
		mSearchViewHolder.routeNameText.setTextColor(mBlueColor);
		mSearchViewHolder.totalTimeText.setText(mRoutes.get(position).getAboutTime() + "分钟");
		mSearchViewHolder.distanceText.setText(mRoutes.get(position).getAboutDistance() + "公里");
		mSearchViewHolder.newPriceText.setText(mContext.getResources().getString(R.string.ticket_price_number, ticketPrice));
		// Hidden on every bind, so a recycled row never shows it.
		mSearchViewHolder.nearbyLayout.setVisibility(View.GONE);
		if(AppHelper.isNotEmpty(mRoutes.get(position).getOldPrice())) {
			Double oldPrice = Double.parseDouble(mRoutes.get(position).getOldPrice());
			// Equal prices hide the old price and make the limited-time label INVISIBLE, which
			// keeps its space. A differing old price is shown struck through, with anti-aliasing.
			if(oldPrice.doubleValue() == ticketPrice.doubleValue()) {
				mSearchViewHolder.oldPriceText.setVisibility(View.GONE);
				mSearchViewHolder.limitPriceText.setVisibility(View.INVISIBLE);
			} else {
				mSearchViewHolder.oldPriceText.setText(mContext.getResources().getString(R.string.ticket_price_number, oldPrice));
				mSearchViewHolder.oldPriceText.setVisibility(View.VISIBLE);
				mSearchViewHolder.oldPriceText.setVisibility(View.VISIBLE);
				mSearchViewHolder.limitPriceText.setVisibility(View.VISIBLE);
				mSearchViewHolder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); 
			}
		} else {
			mSearchViewHolder.limitPriceText.setVisibility(View.INVISIBLE);
			mSearchViewHolder.oldPriceText.setVisibility(View.GONE);
		}
		// Values other than "1" and "0" leave the badge as the recycled row had it.
		if("1".equals(mRoutes.get(position).getIsMonthlyTicket())) {
			mSearchViewHolder.monthTicketText.setVisibility(View.VISIBLE);
		} else if("0".equals(mRoutes.get(position).getIsMonthlyTicket())) {
			mSearchViewHolder.monthTicketText.setVisibility(View.GONE);
		}

		// Type 2 is labelled as a travel route and type 3 as an activity route; any other type
		// hides the label.
		if(mRoutes.get(position).getRouteType() == 2) {
			mSearchViewHolder.activityTicketText.setVisibility(View.VISIBLE);
			mSearchViewHolder.activityTicketText.setText("旅游路线");
		} else if(mRoutes.get(position).getRouteType() == 3) {
			mSearchViewHolder.activityTicketText.setVisibility(View.VISIBLE);
			mSearchViewHolder.activityTicketText.setText("活动路线");
		} else {
			mSearchViewHolder.activityTicketText.setVisibility(View.GONE);
		}
		String classesList = mRoutes.get(position).getClassesList();
		// Times are split on commas, joined with ' | ', then cut from the last '|'. Example:
		// "07:30,18:00" gives the riding-time label plus "07:30 | 18:00 ". An empty or missing
		// list shows the no-schedule text instead.
		if(AppHelper.isNotEmpty(classesList)) {
			String[] split = classesList.split(",");
			StringBuffer classBuffer = new StringBuffer();
			for (int i = 0; i < split.length; i++) {
				classBuffer.append(split[i]).append(" | ");
			}
			classBuffer.delete(classBuffer.lastIndexOf("|"), classBuffer.length());
			mSearchViewHolder.classTimeText.setText("乘车时间： " + classBuffer);
		} else {
			mSearchViewHolder.classTimeText.setText("乘车时间： 暂无排班");
		}
	}

	private View createView(ViewGroup parent) {
		// Inflated without attaching; the list widget adds it to the parent.
		View convertView = mInflater.inflate(R.layout.view_search_item_new, parent, false);
		SearchViewHolder mSearchViewHolder = new SearchViewHolder();
		mSearchViewHolder.routeNameText = (TextView)convertView.findViewById(R.id.route_name_tv);
		mSearchViewHolder.distanceText = (TextView)convertView.findViewById(R.id.distance);
		mSearchViewHolder.totalTimeText = (TextView)convertView.findViewById(R.id.total_time);
		mSearchViewHolder.newPriceText = (TextView)convertView.findViewById(R.id.new_price);
		mSearchViewHolder.oldPriceText = (TextView)convertView.findViewById(R.id.old_price);
		mSearchViewHolder.limitPriceText = (TextView)convertView.findViewById(R.id.limit_time_pirce);
		mSearchViewHolder.monthTicketText = (TextView)convertView.findViewById(R.id.month_ticket);
		mSearchViewHolder.takeStationText = (TextView)convertView.findViewById(R.id.take_station);
		mSearchViewHolder.classTimeText = (TextView)convertView.findViewById(R.id.class_time);
		mSearchViewHolder.activityTicketText = (TextView)convertView.findViewById(R.id.activity_ticket);
		mSearchViewHolder.nearbyLayout = (LinearLayout)convertView.findViewById(R.id.layout_nearby_station);
		convertView.setTag(mSearchViewHolder);
		return convertView;
	}

	/**
	 * Caches the row's views on its tag; bindView reads them back instead of calling findViewById
	 * again.
	 */
	private class SearchViewHolder {
		TextView routeNameText;//线路名称
		TextView distanceText;//路程距离
		TextView totalTimeText;//预计用时
		TextView newPriceText;//新价格 价格或者特价
		TextView oldPriceText;//老价格
		TextView limitPriceText;//限时特价
		TextView monthTicketText;//月票
		TextView classTimeText; //乘车时间
		TextView activityTicketText;//活动路线
		TextView takeStationText;//乘车站点
		LinearLayout nearbyLayout;
		private SearchViewHolder() {
		}
	}
}

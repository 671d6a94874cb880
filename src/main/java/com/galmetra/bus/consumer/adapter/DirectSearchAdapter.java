/*
 * Binds bus route search results to rows showing name, time, distance, prices, badges, schedule
 * times and the stop list, with the current keyword highlighted in red. createView inflates a row
 * and stores its views in a DirectSearchViewHolder tag, and bindView reads that tag back for each
 * position. BaseListAdapter supplies the context and the inflater. Routes and keyword are set from
 * outside and read again on every bind.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.BusRoute;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DirectSearchAdapter extends BaseListAdapter {
	/**
	 * Replaced wholesale by setRoutes; it starts empty, so getCount is 0 before any data arrives.
	 */
	private List<BusRoute> mRoutes;
	private String mKeyword;
	/**
	 * Both colors are resolved once; company routes get the blue one and all others the black one.
	 */
	private int mBlueColor;
	private int mBlackColor;
	public DirectSearchAdapter(Context context) {
		super(context);
		mRoutes = new ArrayList<BusRoute>();
		mBlueColor = context.getResources().getColor(R.color.common_blue);
		mBlackColor =  context.getResources().getColor(R.color.common_black_text);
		
	}
	public List<BusRoute> getRoutes() {
		return mRoutes;
	}

	public void setRoutes(List<BusRoute> mRoutes) {
		this.mRoutes = mRoutes;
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
		return getRoute(position);
	}

	public BusRoute getRoute(int position) {
		return mRoutes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Placed between stop names, and the one after the last stop is cut off.
	 */
	private static final String SEPARATOR = " > "; // 用于分割站点的字符
	@Override
	public void bindView(View convertView, int position) {
		DirectSearchViewHolder mViewHolder = (DirectSearchViewHolder)convertView.getTag();
		String route_name = mRoutes.get(position).getRouteName();
		// getTicketPrice must be a numeric string; Double.parseDouble throws on null or
		// non-numeric text, and the whole bind then fails.
		Double ticketPrice = Double.parseDouble(mRoutes.get(position).getTicketPrice());
		mViewHolder.routeNameText.setText(route_name);
		mViewHolder.totalTimeText.setText(mRoutes.get(position).getAboutTime() + "分钟");
		mViewHolder.distanceText.setText(mRoutes.get(position).getAboutDistance() + "公里");
		mViewHolder.newPriceText.setText(getContext().getResources().getString(R.string.ticket_price_number, ticketPrice));
		// A differing old price is shown struck through, next to the limited-time label. When the
		// old price is absent or equal, it is GONE and the label is INVISIBLE, so the label keeps
		// its space.
		if(AppHelper.isNotEmpty(mRoutes.get(position).getOldPrice())) {
			Double oldPrice = Double.parseDouble(mRoutes.get(position).getOldPrice());
			if(oldPrice.doubleValue() == ticketPrice.doubleValue()) {
				mViewHolder.oldPriceText.setVisibility(View.GONE);
				mViewHolder.limitPriceText.setVisibility(View.INVISIBLE);
			} else {
				mViewHolder.oldPriceText.setText(getContext().getResources().getString(R.string.ticket_price_number, oldPrice));
				mViewHolder.oldPriceText.setVisibility(View.VISIBLE);
				mViewHolder.oldPriceText.setVisibility(View.VISIBLE);
				mViewHolder.limitPriceText.setVisibility(View.VISIBLE);
				mViewHolder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); 
			}
		} else {
			mViewHolder.limitPriceText.setVisibility(View.INVISIBLE);
			mViewHolder.oldPriceText.setVisibility(View.GONE);
		}
		if(mRoutes.get(position).getIsCompanyRoute() == 1) {
			mViewHolder.routeNameText.setTextColor(mBlueColor);
		} else {
			mViewHolder.routeNameText.setTextColor(mBlackColor);
		}
		// Only "1" and "0" change the monthly ticket badge; any other value leaves the visibility
		// the recycled row already had.
		if("1".equals(mRoutes.get(position).getIsMonthlyTicket())) {
			mViewHolder.monthTicketText.setVisibility(View.VISIBLE);
		} else if("0".equals(mRoutes.get(position).getIsMonthlyTicket())) {
			mViewHolder.monthTicketText.setVisibility(View.GONE);
		}

		// Route type 3 shows the activity label, type 2 the travel label, and any other type hides
		// it.
		if(mRoutes.get(position).getRouteType() == 3) {
			mViewHolder.activityTicketText.setVisibility(View.VISIBLE);
			mViewHolder.activityTicketText.setText("活动路线");
		} else if(mRoutes.get(position).getRouteType() == 2) {
			mViewHolder.activityTicketText.setVisibility(View.VISIBLE);
			mViewHolder.activityTicketText.setText("旅游路线");
		} else {
			mViewHolder.activityTicketText.setVisibility(View.GONE);
		}
		// Schedule times come as one string split on '/' and rejoined with ' | ', and the delete
		// then cuts from the last '|' to the end. Example: "08:00/09:30" becomes "08:00 | 09:30 |
		// " and then "08:00 | 09:30 ". getClassesList must not be null.
		String[] split = mRoutes.get(position).getClassesList().split("/");
		StringBuffer classBuffer = new StringBuffer();
		for (int i = 0; i < split.length; i++) {
			classBuffer.append(split[i]).append(" | ");
		}
		classBuffer.delete(classBuffer.lastIndexOf("|"), classBuffer.length());
		mViewHolder.classTimeText.setText(classBuffer);
		//站点
		StringBuffer stationBuilder = new StringBuffer();
		// The stop text starts with a fixed prefix taken from resources.
		stationBuilder.append(getContext().getResources().getString(R.string.reside_line_start));
		final List<String> currentLocations = mRoutes.get(position).getLocations();
		for (int i = 0; i < currentLocations.size(); i++) {
			stationBuilder.append(currentLocations.get(i)).append(SEPARATOR);
		}
		// Guarded because lastIndexOf returns -1 when no separator was added, and delete would
		// then throw. Example: stops A and B give the prefix followed by "A > B".
		if (!currentLocations.isEmpty()) {
			stationBuilder.delete(stationBuilder.lastIndexOf(SEPARATOR), stationBuilder.length());
		}
		mViewHolder.stationListText.setText(stationBuilder);
		//keyword match
		if(DateUtils.isBlankString(mKeyword, true)) {
			// With no keyword, the plain texts are set again, replacing any red spans a recycled
			// row still holds.
			mViewHolder.stationListText.setText(stationBuilder);
			mViewHolder.routeNameText.setText(route_name);
		} else {
			SpannableString stationString =new SpannableString(stationBuilder);
			SpannableString routeNameString =new SpannableString(route_name);
			// Pattern.quote makes the keyword match literally, so characters such as '(' or '.'
			// are not read as regex; the match is case-sensitive.
			Pattern pattern = Pattern.compile(Pattern.quote(mKeyword));
			Matcher matcher = pattern.matcher(stationString);
			Matcher routeNameMatcher = pattern.matcher(routeNameString);
			// Each match is colored red. The text is replaced only when at least one match is
			// found; otherwise the plain text set earlier stays.
			while (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				stationString.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mViewHolder.stationListText.setText(stationString);
			}
			while (routeNameMatcher.find()) {
				int start = routeNameMatcher.start();
				int end = routeNameMatcher.end();
				routeNameString.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mViewHolder.routeNameText.setText(routeNameString);
			}
		}

	}

	@Override
	public View createView(ViewGroup parent) {
		View convertView = getInflater().inflate(R.layout.view_direct_search_item, parent, false);
		DirectSearchViewHolder mViewHolder = new DirectSearchViewHolder();
		mViewHolder.routeNameText = (TextView)convertView.findViewById(R.id.route_name_tv);
		mViewHolder.distanceText = (TextView)convertView.findViewById(R.id.distance);
		mViewHolder.totalTimeText = (TextView)convertView.findViewById(R.id.total_time);
		mViewHolder.newPriceText = (TextView)convertView.findViewById(R.id.new_price);
		mViewHolder.oldPriceText = (TextView)convertView.findViewById(R.id.old_price);
		mViewHolder.limitPriceText = (TextView)convertView.findViewById(R.id.limit_time_pirce);
		mViewHolder.monthTicketText = (TextView)convertView.findViewById(R.id.month_ticket);
		mViewHolder.stationListText = (TextView)convertView.findViewById(R.id.station_list);
		mViewHolder.classTimeText = (TextView)convertView.findViewById(R.id.class_time);
		mViewHolder.activityTicketText = (TextView)convertView.findViewById(R.id.activity_ticket);
		convertView.setTag(mViewHolder);
		return convertView;
	}

	/**
	 * Holds the row's views so bindView does not repeat findViewById on every bind.
	 */
	private class DirectSearchViewHolder {
		TextView routeNameText;//线路名称
		TextView distanceText;//距离
		TextView totalTimeText;//耗时
		TextView newPriceText;//新价格
		TextView oldPriceText;//老价格或者原价
		TextView limitPriceText;//限时特价
		TextView monthTicketText;//月票
		TextView classTimeText;//班次
		TextView activityTicketText;//活动或旅游路线
		TextView stationListText;//站点
		private DirectSearchViewHolder() {
		}
	}
}

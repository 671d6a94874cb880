/*
 * Shows place search results; each row has a name and, when one is known, an address line, and the
 * search keyword can be highlighted in names. getView reuses recycled rows, and inflateView
 * records the layout's default name color and size in the holder. bindView restores those defaults
 * before styling, because a recycled row may still carry the first row's special look. The keyword
 * is set separately from the items and is read at bind time, so a new keyword takes effect on the
 * next redraw.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.PoiInfo;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PoiSearchAdapter extends BaseAdapter {

	private List<PoiInfo> items = new ArrayList<PoiInfo>();
	private Context context;
	private LayoutInflater inflater;
	private String keyword;

	public PoiSearchAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public List<PoiInfo> getItems() {
		return items;
	}

	public void setItems(List<PoiInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public PoiInfo getItemAt(int position) {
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
		PoiViewHolder holder = (PoiViewHolder) view.getTag();
		PoiInfo item = items.get(position);
		String name = item.getName();
		// The address falls back to city and district joined by a space; if neither field is
		// valid, the address line is removed from the layout with GONE.
		String addr = null;
		if(AppHelper.isValidString(item.getAddress())){
			addr = item.getAddress();
			holder.addrText.setText(addr);
			holder.addrText.setVisibility(View.VISIBLE);
		}else if(AppHelper.isValidString(item.getCity()) || AppHelper.isValidString(item.getDistrict())){
			addr = item.getCity() + " " + item.getDistrict();
			holder.addrText.setText(addr);
			holder.addrText.setVisibility(View.VISIBLE);			
		}else{
			holder.addrText.setVisibility(View.GONE);
		}
		holder.nameText.setText(name);
		// Resetting the color and size here undoes any orange 17sp styling left over from a
		// recycled first row.
		holder.nameText.setTextColor(holder.nameColors);
		// getTextSize reports pixels, so the stored size is applied back in pixel units.
		holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.nameSize);
		if(DateUtils.isBlankString(keyword, true)){
			holder.nameText.setText(name);
		}else if (position == 0) {
			int textColor = context.getResources().getColor(R.color.common_orange);
			holder.nameText.setTextColor(textColor);
			holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		} else{
			SpannableString string = new SpannableString(name);
			// the keyword is matched literally, not as a regular expression
			Matcher matcher = Pattern.compile(Pattern.quote(keyword)).matcher(string);
			// Only the first match is colored red. For example, keyword "park" in "City park gate"
			// colors characters 5 to 9, end exclusive.
			if (matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				string.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.nameText.setText(string);
			}else{
				holder.nameText.setText(name);
			}
		}
	}

	private View inflateView(ViewGroup parent) {
		View view = inflater.inflate(R.layout.view_poi_search, parent, false);
		PoiViewHolder holder = new PoiViewHolder();
		holder.nameText = (TextView) view.findViewById(R.id.place_name);
		holder.addrText = (TextView) view.findViewById(R.id.place_addr);
		holder.nameColors = holder.nameText.getTextColors();
		holder.nameSize = holder.nameText.getTextSize();
		view.setTag(holder);
		return view;
	}

	private class PoiViewHolder {
		TextView nameText;
		TextView addrText;
		ColorStateList nameColors;
		float nameSize;
	}
}

/*
 * Shows a user's bus rental orders, one row per RentBusOrder, with a route, a time, a status label
 * and, for most statuses, a price. For each row, bindView parses the order's embedded JSON into
 * the orderStatus field. It then picks the status text and the price visibility from that field
 * together with the price string. Because orderStatus is a single field shared by all rows, it
 * holds the value from whichever row was bound last; setOrderStatus can also write it directly.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.RentBusOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RentOrderAdapter extends BaseAdapter {

	private List<RentBusOrder> rentOrders = new ArrayList<RentBusOrder>();
	private String orderStatus;
	private String keyword;
	private Context context;
	private LayoutInflater inflater;

	public RentOrderAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<RentBusOrder> getOrders() {
		return rentOrders;
	}

	public void setOrders(List<RentBusOrder> rentOrders) {
		this.rentOrders = rentOrders;
	}

	@Override
	public int getCount() {
		return rentOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return getOrderAt(position);
	}

	public RentBusOrder getOrderAt(int position) {
		return rentOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Behaves the same as setOrders: both replace the reference without copying.
	 */
	public void replaceOrders(List<RentBusOrder> rentOrders) {
		this.rentOrders = rentOrders;
	}

	public void addOrders(List<RentBusOrder> orders) {
		// Appends to the current list in place, so the list set earlier must be modifiable.
		this.rentOrders.addAll(orders);
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void parseOrderStatus(String orderStatus) {

		// The literal text "null" is stored as the status without parsing, and bindView matches it
		// as its own case. Otherwise the status comes from the rentOrderStatus key; on a JSON
		// error the field keeps its previous value.
		if ("null".equals(orderStatus)) {
			this.orderStatus = orderStatus;
		} else {
			try {
				JSONObject json = new JSONObject(orderStatus);

				this.orderStatus = json.getString("rentOrderStatus");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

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

		RentOrderViewHolder holder = (RentOrderViewHolder) view.getTag();
		RentBusOrder rentOrder = getOrderAt(position);
		String rentOrderJson = rentOrder.getRentOrder();
		String p = rentOrder.getPrice();
		// The price string must be numeric, or parseDouble throws.
		Double price = Double.parseDouble(p);
		parseOrderStatus(rentOrderJson);
		int n1 = rentOrder.getRentBusNumber().length();
		int n2 = rentOrder.getCreateTime().length();
		String info = rentOrder.getRentBusNumber() + "/"
				+ rentOrder.getCreateTime();
		SpannableStringBuilder builder = new SpannableStringBuilder(info);
		// The span starts one character past the rental number to skip the slash. For a number of
		// length 4 and a time of length 8, info is 13 characters long and the span covers indices
		// 5 to 13, exactly the time.
		ForegroundColorSpan redSpan = new ForegroundColorSpan(context
				.getResources().getColor(R.color.light_white_black));
		// 到字体的指定位置设置样式
		builder.setSpan(redSpan, n1 + 1, n1 + n2 + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Price is compared as text, so only exactly "0" counts as free and "0.0" goes to the
		// priced branches. Status "null" with price "0" shows "submitted" and hides the price with
		// INVISIBLE, which keeps its space.
		if ("null".equals(orderStatus) && "0".equals(p)) {

			holder.statusText.setText("已提交");
			holder.priceText.setVisibility(View.INVISIBLE);

		} else if (("null".equals(orderStatus) && !("0".equals(p)))
				|| ("0".equals(orderStatus) && !("0".equals(p)))) {

			// "Awaiting payment" applies when the status is "null" or "0" and the price is
			// nonzero; the price string resource is formatted with the parsed value.
			holder.statusText.setText("待付款");
			holder.priceText.setText(context
					.getString(R.string.rent_price, price));
			holder.priceText.setVisibility(View.VISIBLE);

		} else if ("99".equals(orderStatus)) {

			// Status "99" shows "paid", "1" shows "refunded" and "90" shows "refund in progress",
			// and each of them shows the price. Any other status leaves the status and price views
			// untouched.
			holder.statusText.setText("已付款");
			holder.priceText.setText(context
					.getString(R.string.rent_price, price));
			holder.priceText.setVisibility(View.VISIBLE);
		} else if ("1".equals(orderStatus)) {
			holder.statusText.setText("已退款");
			holder.priceText.setText(context
					.getString(R.string.rent_price, price));
			holder.priceText.setVisibility(View.VISIBLE);

		} else if ("90".equals(orderStatus)) {
			holder.statusText.setText("退款中");
			holder.priceText.setText(context
					.getString(R.string.rent_price, price));
			holder.priceText.setVisibility(View.VISIBLE);

		}

		holder.placeText.setText(rentOrder.getStartAddress() + "→"
				+ rentOrder.getEndAddress());

		holder.timeText.setText(builder);
		String timeHms = null;
		String time = rentOrder.getCreateTime();
		int x = time.lastIndexOf(":");
		// The time view ends up showing the creation time cut at its last colon, so "a:b:c"
		// becomes "a:b"; a time with no colon makes substring throw.
		timeHms = time.substring(0, x);
		holder.timeText.setText(timeHms);
	}

	private View inflateView(ViewGroup parent) {
		View view = inflater.inflate(R.layout.view_bus_rent_info_list, parent,
				false);
		RentOrderViewHolder holder = new RentOrderViewHolder();
		holder.timeText = (TextView) view.findViewById(R.id.order_time);
		holder.placeText = (TextView) view.findViewById(R.id.place);
		holder.statusText = (TextView) view.findViewById(R.id.order_status);
		holder.priceText = (TextView) view.findViewById(R.id.rent_price_see);
		view.setTag(holder);
		return view;
	}

	public static class RentOrderViewHolder {
		TextView timeText;
		TextView placeText;
		TextView statusText;
		TextView priceText;

	}

}

/*
 * Lists rental refund reasons from a string array, each paired with a checkbox driven by a map
 * from row index to checked flag. The constructor seeds every index with false, and the adapter
 * only reads the map when binding. Anything that changes a tick must do so through the live map
 * from getCheckedStates and then redraw the list.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;

import java.util.HashMap;

public class RentRefundReasonAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private String[] reasons;
	/**
	 * Holds one Boolean per reason index; a map built elsewhere must cover every index, or
	 * bindView throws when it unboxes a missing entry.
	 */
	private HashMap<Integer, Boolean> checkedStates;

	public RentRefundReasonAdapter(Context context, String[] reasons) {
		super();
		this.context = context;
		this.reasons = reasons;
		checkedStates = new HashMap<Integer, Boolean>();
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initCheckedStates();
	}

	private void initCheckedStates() {
		for (int i = 0; i < reasons.length; i++) {
			checkedStates.put(i, false);
		}
	}

	public HashMap<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	public void setCheckedStates(HashMap<Integer, Boolean> checkedStates) {
		this.checkedStates = checkedStates;
	}

	@Override
	public int getCount() {
		return reasons.length;
	}

	@Override
	public Object getItem(int position) {
		return reasons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row is rebound in full, so its text and tick always match the current position.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflateView(parent);
		}
		bindView(view, position);
		return view;
	}

	private View inflateView(ViewGroup parent) {
		View view = inflater.inflate(R.layout.view_rent_refund_reasons, parent,
				false);
		RentRefundReasonViewHolder holder = new RentRefundReasonViewHolder();
		holder.reasonText = (TextView) view.findViewById(R.id.reasons);
		holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		view.setTag(holder);
		return view;
	}

	private void bindView(View view, int position) {
		RentRefundReasonViewHolder holder = (RentRefundReasonViewHolder) view
				.getTag();
		String reson = reasons[position];
		holder.reasonText.setText(reson);
		holder.checkBox.setChecked(checkedStates.get(position));
	}

	public final class RentRefundReasonViewHolder {
		TextView reasonText;
		CheckBox checkBox;
	}

}

/*
 * Lists refund reasons from a string array; each row has a checkbox whose state comes from a map
 * of row index to checked flag. The constructor fills that map with false for every index, and
 * bindView only reads it. The adapter never changes the map, so callers toggle entries in the live
 * map returned by getCheckedStates or getCheckedMap and then redraw.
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

public class RefundReasonAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private String[] reasons;
	/**
	 * Keys are row indices from 0 to reasons.length minus 1.
	 */
	private HashMap<Integer, Boolean> checkedStates ;

	public RefundReasonAdapter(Context context,String[] reasons) {
		super();
		this.context = context;
		this.reasons = reasons;
		checkedStates = new HashMap<Integer, Boolean>();
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initCheckedStates();
	}

	private void initCheckedStates(){
		for (int i = 0; i < reasons.length; i++) {
			checkedStates.put(i, false);
		}
	}
	
	public HashMap<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	/**
	 * The same map as getCheckedStates (ApplyRefundActivity reads it under this name).
	 */
	public HashMap<Integer, Boolean> getCheckedMap() {
		return checkedStates;
	}

	/**
	 * A replacement map must hold an entry for every row, because bindView unboxes the value it
	 * looks up and a missing key would throw.
	 */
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

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflateView(parent);
		}
		bindView(view, position);
		return view;
	}

	private View inflateView(ViewGroup parent) {
		View view = inflater.inflate(R.layout.view_refund_reasons, parent,
				false);
		RefundReasonViewHolder holder = new RefundReasonViewHolder();
		holder.reasonText = (TextView) view.findViewById(R.id.reasons);
		holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		view.setTag(holder);
		return view;
	}

	private void bindView(View view, int position) {
		RefundReasonViewHolder holder = (RefundReasonViewHolder) view.getTag();
		String reson = reasons[position];
		holder.reasonText.setText(reson);
		// The checkbox is set on every bind, so a recycled row never keeps another reason's tick.
		holder.checkBox.setChecked(checkedStates.get(position));
	}

	public final class RefundReasonViewHolder {
		TextView reasonText;
		CheckBox checkBox;
	}

}

/*
 * Lists booking options as one text row each. Checked options are drawn in the orange colour and
 * the rest in black, and the separator is hidden under the last row. The options list is set from
 * outside; getCount, getItem and getRoute all index into it by position.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.BookingOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChangeClassesAdapter extends BaseListAdapter {

	private ArrayList<BookingOptions> routes = new ArrayList<BookingOptions>();

	private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
	
	public ChangeClassesAdapter(Context c) {
		super(c);
	}
	
	public void setRoutes(ArrayList<BookingOptions> bo) {
		this.routes = bo;
	}
	
	public void setCheckedStates(Map<Integer, Boolean> map) {
		this.checkedStates = map;
	}
	
	@Override
	public Object getItem(int position) {
		return getRoute(position);
	}

	@Override
	public void bindView(View item, int id) {
		ChangeClassesViewHolder holder = (ChangeClassesViewHolder) item
				.getTag();
		// id is the row position, so it must lie within the size of routes.
		BookingOptions ci = routes.get(id);
		holder.classesText.setText(ci.getTag());

		// Hides the separator below the last row only.
		if (id == routes.size() - 1) {
			holder.lineView.setVisibility(View.GONE);
		}
		// The colour follows the option's own checked flag, so changing the selection means
		// updating the BookingOptions objects and refreshing the list.
		if(ci.isChecked()) {
			holder.classesText.setTextColor(getContext().getResources()
					.getColor(R.color.common_orange_base));
		} else {
			holder.classesText.setTextColor(getContext().getResources()
					.getColor(R.color.common_black_text));
		}
	}

	@Override
	public View createView(ViewGroup parent) {
		View convertView;

		// Each row keeps its text, container and separator views in a holder stored as the tag for
		// bindView.
		convertView = getInflater().inflate(R.layout.change_classes_adapter, parent,
				false);
		ChangeClassesViewHolder holder = new ChangeClassesViewHolder();

		holder.classesText = (TextView) convertView
				.findViewById(R.id.classes_text);
		holder.classesLayout = (LinearLayout) convertView
				.findViewById(R.id.classes_view);
		holder.lineView = convertView.findViewById(R.id.classes_line_view);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public int getCount() {
		return routes.size();
	}

	public BookingOptions getRoute(int id) {
		return routes.get(id);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	private class ChangeClassesViewHolder {
		TextView classesText;
		LinearLayout classesLayout;
		View lineView;
	}
}

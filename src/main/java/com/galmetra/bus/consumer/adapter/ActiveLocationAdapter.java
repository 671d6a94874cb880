/*
 * Shows a list of StringTriple entries, one row per entry, and each row displays only the entry's
 * first value next to a delete button. getView reuses a recycled row when it is given one;
 * otherwise inflateView builds the row and stores a LocationViewHolder in its tag, and bindView
 * then fills that holder. The adapter does not delete anything itself: it reports the row position
 * to an OnItemDeleteListener, which must update the list.
 */
package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.StringTriple;

import java.util.ArrayList;
import java.util.List;

public class ActiveLocationAdapter extends BaseAdapter {

	/**
	 * Held by reference: setItems swaps in the caller's list without copying, and getItems returns
	 * that same list, so changes made through either one show on the next redraw.
	 */
	List<StringTriple> items = new ArrayList<>();
	private Context context;
	private LayoutInflater inflater;
	private OnItemDeleteListener deleteListener;
	
	public ActiveLocationAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDeleteListener(OnItemDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public List<StringTriple> getItems() {
		return items;
	}

	public void setItems(List<StringTriple> items) {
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
	
	public StringTriple getItemAt(int position){
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when entries before a row are removed.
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
		LocationViewHolder holder = (LocationViewHolder) view.getTag();
		StringTriple item = items.get(position);
		holder.locationText.setText(item.getFirst());
		// A new listener is set on every bind, so a recycled row always reports its current
		// position rather than the position it was first built for.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The listener is optional; if none is set, a tap does nothing.
				if(deleteListener != null){
					deleteListener.onDelete(position);
				}
			}
		});
	}

	private View inflateView(ViewGroup parent) {
		View view = inflater.inflate(R.layout.view_edittext_active, parent, false);
		LocationViewHolder holder = new LocationViewHolder();
		holder.locationText = (TextView) view.findViewById(R.id.location);
		holder.deleteButton = (ImageView) view.findViewById(R.id.delete_btn);
		view.setTag(holder);
		return view;
	}

	private class LocationViewHolder {
		TextView locationText;
		ImageView deleteButton;
	}
	
	public interface OnItemDeleteListener {
		public void onDelete(int position);
	}
}

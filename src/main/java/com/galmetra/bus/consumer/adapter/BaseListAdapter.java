package com.galmetra.bus.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base of the list and grid adapters that build a row once and bind it on every call. getView
 * makes a row with createView only when no recycled view is given, then always calls bindView.
 * createView falls back to inflateView, so a subclass overrides one of the two; a holder set as
 * the row's tag there is what bindView reads back.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	public BaseListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return context;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	/**
	 * Subclasses that hand out their records override this; the base has none to return.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = createView(parent);
		}
		bindView(view, position);
		return view;
	}

	/**
	 * Makes a new, unbound row for parent.
	 */
	public View createView(ViewGroup parent) {
		return inflateView(parent);
	}

	/**
	 * Inflates a new row; used by createView unless a subclass overrides createView itself.
	 */
	public View inflateView(ViewGroup parent) {
		throw new UnsupportedOperationException(getClass().getName()
				+ " overrides neither createView nor inflateView");
	}

	/**
	 * Fills the row with the record at position. The row may be recycled, so every view state
	 * the adapter changes must be set again here.
	 */
	public abstract void bindView(View view, int position);
}

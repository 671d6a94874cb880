/*
 * Base adapter that routes BaseAdapter.getView to the abstract getItemView, so subclasses build
 * rows there and still implement getCount, getItem and getItemId themselves.
 */
package com.galmetra.bus.consumer.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter whose subclasses build their rows in getItemView.
 */
public abstract class SimpleListAdapter extends BaseAdapter {

    public SimpleListAdapter() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}

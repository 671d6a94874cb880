package com.galmetra.bus.consumer.adapter;

import android.content.Context;

import com.galmetra.bus.consumer.model.RouteDetail2;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite-line rows of FavoriteLineAdapter, filled through setData.
 */
public class FaveLineAdapter extends FavoriteLineAdapter {

	public FaveLineAdapter(Context context) {
		super(context, new ArrayList<RouteDetail2>());
	}

	/**
	 * Shows these lines (a copy of the list is kept); the caller calls notifyDataSetChanged.
	 */
	public void setData(List<? extends RouteDetail2> lines) {
		setLines(new ArrayList<RouteDetail2>(lines));
	}
}

/*
 * Sets a ListView's height to the sum of the measured heights of its first firstVisibleItem rows,
 * each row built fresh from the adapter.
 */
package com.galmetra.bus.consumer.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {
	
	public static void fitListViewHeight(ListView listView, int firstVisibleItem) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < firstVisibleItem; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
			// Divider height and list padding are not added to the total.
			listItem.measure(0, 0);
			listItem.getMeasuredHeight();
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With firstVisibleItem 0 the loop adds nothing and the list gets height 0.
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}
}

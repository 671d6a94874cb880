/*
 * Orders PriceSummary objects by the two digits at positions 5 and 6 of getNow(), ignoring
 * everything else, so equal digits in different years compare equal.
 */
package com.galmetra.bus.consumer.util;

import com.galmetra.bus.consumer.model.PriceSummary;

import java.util.Comparator;

public class MonthComparator implements Comparator<Object> {

	@Override
	public int compare(Object ob1, Object ob2) {

		int flag = Integer.parseInt(((PriceSummary) ob1).getNow().substring(5, 7)) - Integer.parseInt(((PriceSummary) ob2).getNow().substring(5, 7));
		return flag > 0 ? 1 : (flag < 0 ? -1 : 0);
	}

}

/*
 * Orders cities by category, ignoring case, with null or empty categories after all others; two
 * empty categories compare equal because the length difference is 0.
 */
package com.galmetra.bus.consumer.widget.fastscrolllist;

import com.galmetra.bus.consumer.model.PageQuery;

import java.util.Comparator;

/**
 * 按拼音(category)排序城市，不区分大小写；拼音为空的排在最后。
 */
public class FastScrollComparator implements Comparator<PageQuery> {

    @Override
    public int compare(PageQuery lhs, PageQuery rhs) {
        String left = lhs.getCategory() == null ? "" : lhs.getCategory();
        String right = rhs.getCategory() == null ? "" : rhs.getCategory();
        if (left.length() == 0 || right.length() == 0) {
            return right.length() - left.length();
        }
        return left.compareToIgnoreCase(right);
    }
}

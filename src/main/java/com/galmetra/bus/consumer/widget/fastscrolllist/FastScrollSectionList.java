package com.galmetra.bus.consumer.widget.fastscrolllist;

import com.galmetra.bus.consumer.model.PageQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 城市列表的字母分组。
 * Works on adapter positions: the optional "previous cities" and "hot cities" rows come first,
 * then one row per city of the sorted list. A city row starts a section when its initial letter
 * (from getCategory) differs from the city before it.
 */
public class FastScrollSectionList {

    /** 索引条上"最近"/"热门"行的标签 */
    public static final String HEADER_SECTION = "#";

    private final int headerCount;
    private final List<String> sections = new ArrayList<String>();
    private final List<Integer> sectionPositions = new ArrayList<Integer>();
    private final boolean[] sectionStarts;

    public FastScrollSectionList(List<PageQuery> cities, boolean hasPrevious, boolean hasHot) {
        headerCount = (hasPrevious ? 1 : 0) + (hasHot ? 1 : 0);
        if (headerCount > 0) {
            sections.add(HEADER_SECTION);
            sectionPositions.add(0);
        }
        sectionStarts = new boolean[cities.size()];
        String last = null;
        for (int i = 0; i < cities.size(); i++) {
            String label = getSectionLabel(cities.get(i).getCategory());
            if (!label.equals(last)) {
                sectionStarts[i] = true;
                sections.add(label);
                sectionPositions.add(i + headerCount);
                last = label;
            }
        }
    }

    /**
     * @param position adapter position, header rows included
     */
    public boolean isSectionStart(int position) {
        int index = position - headerCount;
        return index >= 0 && index < sectionStarts.length && sectionStarts[index];
    }

    /**
     * The upper-case first letter of a pinyin spelling, e.g. "beijing" gives "B"; "#" when empty.
     */
    public String getSectionLabel(String category) {
        if (category == null || category.trim().length() == 0) {
            return HEADER_SECTION;
        }
        return category.trim().substring(0, 1).toUpperCase(Locale.US);
    }

    /**
     * Section labels in list order, for the index bar.
     */
    public String[] getSections() {
        return sections.toArray(new String[sections.size()]);
    }

    /**
     * Adapter position of the first row of a section.
     */
    public int getPositionForSection(int section) {
        if (section < 0 || section >= sectionPositions.size()) {
            return 0;
        }
        return sectionPositions.get(section);
    }
}

/*
 * Carries paging and filter parameters for a list query in mutable fields with no validation. With
 * no explicit constructor, currentPage, pageSize and totalCount start at 0 and the text fields
 * start at null. Nothing checks that the page values are positive, and no value is derived from
 * another.
 */
package com.galmetra.bus.consumer.model;

public class PageQuery {
    private int currentPage;
    private int pageSize;
    private int totalCount;
    private String searchText;
    private String sortField;
    private String label;
    private String category;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getCategory() {
        return category;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getLabel() {
        return label;
    }

    public String getSortField() {
        return sortField;
    }

    /**
     * Returns whatever setTotalCount stored; it is not computed from pageSize or currentPage.
     */
    public int getTotalCount() {
        return totalCount;
    }
}

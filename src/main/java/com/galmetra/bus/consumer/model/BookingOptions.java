/*
 * Holds one selectable booking option as plain mutable fields plus a checked flag, and copies
 * itself through Object.clone. No JSON is read: both constructors leave every field at its
 * default, so values arrive only through the setters.
 */
package com.galmetra.bus.consumer.model;

import org.json.JSONObject;

public class BookingOptions implements Cloneable  {
    private int quantity;
    private int limit;
    private int maxCount;
    /**
     * Boxed, so unlike the int fields it starts as null rather than false until setOptionalFlag is
     * called.
     */
    private Boolean optionalFlag;
    private String label;
    private int rank;
    private String tag;

    /**
     * Selection state kept apart from the option data; copy carries it over, so a copy of a
     * checked option is also checked.
     */
    private boolean checked;

    /**
     * Delegates to copy, which handles any clone failure itself, so no exception leaves this
     * method.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public BookingOptions(JSONObject object) {


    }

    public BookingOptions() {
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public Boolean getOptionalFlag() {
        return optionalFlag;
    }

    public void setOptionalFlag(Boolean optionalFlag) {
        this.optionalFlag = optionalFlag;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Object.clone makes a shallow field-by-field copy; the fields are primitives, Strings and a
     * Boolean, so the copy can be changed through its setters without touching the source. If
     * cloning throws, a fresh instance with default fields is returned instead.
     */
    public BookingOptions copy() {
        BookingOptions bookingOptions;
        try {
            bookingOptions = (BookingOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            bookingOptions = new BookingOptions();
        } catch (Exception e) {
            bookingOptions = new BookingOptions();
        }

        return bookingOptions;

    }
}

/*
 * Turns a JSON price summary into numbers, text amounts and a list of ride days, and hands each
 * entry of the nested mapList array to RideDay. The constructor fills the scalar fields first and
 * the day list last. parseList builds one summary for each JSON object in the array and skips any
 * other element.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceSummary {

    /**
     * price
     * count
     * discountPrice
     * sumPrice
     * discount
     * mapList
     */

    private int price;
    private int count;
    /**
     * Unlike price and count, the discount and sum amounts are kept as text, so no rounding or
     * number parsing happens here.
     */
    private String discountPrice;
    private String sumPrice;
    private String discount;
    private String now;
    /**
     * sendTime
     * lastCount
     * shiftId
     * classesTime
     */

    private List<RideDay> dayItems;

    public PriceSummary(JSONObject object) {
        this.price = object.optInt("price");
        this.count = object.optInt("count");
        this.discountPrice = object.optString("discountPrice");
        this.sumPrice = object.optString("sumPrice");
        this.discount = object.optString("discount");
        this.now = object.optString("now");

        // getJSONArray throws when mapList is absent or not an array. The exception is only
        // printed, so the summary is still built, but dayItems stays null and getDayItems returns
        // null.
        try {
            this.dayItems = RideDay.parseList(object.getJSONArray("mapList"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<PriceSummary> parseList(JSONArray array) {
        List<PriceSummary> list = new ArrayList<>();
        for (int index = 0; index < array.length(); index++) {
            JSONObject object = array.optJSONObject(index);
            // Elements that are not JSON objects are skipped, so the result can be shorter than
            // the array.
            if (object != null)
                list.add(new PriceSummary(object));
        }
        return list;
    }

    public String getNow() {
        return now;
    }

    public void setNow(String now) {
        this.now = now;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getSumPrice() {
        return sumPrice;
    }

    public void setSumPrice(String sumPrice) {
        this.sumPrice = sumPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public List<RideDay> getDayItems() {
        return dayItems;
    }

    public void setDayItems(List<RideDay> dayItems) {
        this.dayItems = dayItems;
    }


}

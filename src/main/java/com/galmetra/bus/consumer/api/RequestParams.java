/*
 * Ordered request parameters, kept as two parallel lists of keys and string values whose indexes
 * always match. Every put appends, so a repeated key is stored twice and a lookup by key finds its
 * first entry. toString joins the pairs as key=value separated by &, without escaping.
 */
package com.galmetra.bus.consumer.api;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 参数集合
 *
 */

public class RequestParams {

    private ArrayList<String> keys = new ArrayList<>();
    private ArrayList<String> values = new ArrayList<>();


    public void put(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            keys.add(key);
            // 空值及 "null" 字符串按空串提交
            values.add(TextUtils.isEmpty(value)||(value.equals("null"))?"":value);
        }
    }

    public void put(String key, Double value) {
        String dou = String.valueOf(value);
        if (!TextUtils.isEmpty(key)) {
            keys.add(key);
            // A null or zero Double becomes an empty string; any other value becomes its
            // String.valueOf form, such as 1.5.
            values.add(value == null || value == 0.00 ? "" : dou);
        }
    }

    public void put(String key, BigDecimal value) {
        String dou = String.valueOf(value);
        if (!TextUtils.isEmpty(key)) {
            keys.add(key);
            values.add(value == null || value == BigDecimal.ZERO ? "" : dou);
        }
    }

    public void put(String key, Integer value) {
        // There is no empty-key check here, unlike the String, Double and BigDecimal overloads; a
        // null Integer becomes an empty string.
        keys.add(key);
        if(value == null){
            values.add("");
        }else{
            values.add(String.valueOf(value));
        }
    }

    public void put(String key, int value) {
        keys.add(key);
        values.add(String.valueOf(value));
    }

    public void put(String key, long value) {
        keys.add(key);
        values.add(String.valueOf(value));
    }


    public void remove(String key) {
        int i = indexOf(key);
        if (0 <= i) {
            keys.remove(i);
            values.remove(i);
        }
    }

    public void remove(int i) {
        if (i < keys.size()) {
            keys.remove(i);
            values.remove(i);
        }
    }

    private int indexOf(String key) {
        // Returns the first matching index, or -1 when the key is absent.
        return keys.contains(key) ? keys.indexOf(key) : -1;
    }

    public String getKey(int i) {
        return 0 <= i && i < keys.size() ? keys.get(i) : "";
    }

    public String getValue(String key) {
        int i = indexOf(key);
        // A missing key yields null, while getKey on a bad index yields an empty string.
        return 0 <= i && i < keys.size() ? values.get(i) : null;
    }

    public String getValue(int i) {
        return 0 <= i && i < keys.size() ? values.get(i) : null;
    }

    public int size() {
        return keys.size();
    }

    public void putAll(RequestParams params) {
        for (int i = 0; i < params.size(); i++) {
            // Copies through put(String, String), so empty keys are dropped and null or "null"
            // values become empty strings.
            put(params.getKey(i), params.getValue(i));
        }
    }

    public void clear() {
        keys.clear();
        values.clear();
    }

    @Override
    public String toString() {
        String info = "";
        for (int i = 0; i < keys.size(); i++) {
            info += keys.get(i) + "=" + values.get(i) + "&";
        }
        if (info.isEmpty()) {
            return info;
        }
        // Drops the trailing &: keys a and b with values 1 and 2 give a=1&b=2.
        return info.substring(0, info.length() - 1);
    }

}

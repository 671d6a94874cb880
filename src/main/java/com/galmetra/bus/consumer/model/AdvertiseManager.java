/*
 * Holds two keyed sets of advertisements, a primary and a secondary, in one shared instance
 * created when the class loads, and chooses which set callers see. addPrimaryAd and addSecondaryAd
 * each store an ad in a map by tag and append the tag to an insertion-ordered key list.
 * setAdEnabled changes flags on primary ads only. getActiveAds and getActiveKeys return the
 * primary set only while it is non-empty and every primary ad is enabled; otherwise they return
 * the secondary set. The returned map and list are the live internal collections, so callers see
 * later changes.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告列表管理
 */
public class AdvertiseManager {

    public static ArrayList<String> allNames = new ArrayList<>();
    public static AdvertiseManager instance = new AdvertiseManager();
    private String tag = "AdvertiseManager";

    public static AdvertiseManager getInstance() {
        return instance;
    }

    // 首选 广告列表
    private HashMap<String, Advertisement> primaryAds = new HashMap<>();
    // 备选 广告列表
    private HashMap<String, Advertisement> secondaryAds = new HashMap<>();
    // 首选 广告 Key
    private List<String> primaryKeys = new ArrayList<>();
    // 备选 广告 Key
    private List<String> secondaryKeys = new ArrayList<>();

    public List<Advertisement> getAdList() {
        return adList;
    }

    private List<Advertisement> adList = new ArrayList<>();

    /**
     * A repeated tag replaces the map entry but appends the key again, so primaryKeys can hold
     * duplicates that the map does not.
     */
    public void addPrimaryAd(String tag, Advertisement ad) {
        primaryAds.put(tag, ad);
        primaryKeys.add(tag);
    }

    /**
     * Evaluated separately from getActiveAds, so if flags change between the two calls they can
     * pick different sets.
     */
    public List<String> getActiveKeys() {
        return isAllEnabled() ? primaryKeys : secondaryKeys;
    }

    public void addSecondaryAd(String tag, Advertisement ad) {
        secondaryAds.put(tag, ad);
        secondaryKeys.add(tag);
    }

    /**
     * Tags not in the primary map are ignored, including tags registered only as secondary; the
     * put stores the same object back and leaves the map unchanged.
     */
    public void setAdEnabled(String tag, Boolean enabled) {
        if (primaryAds.containsKey(tag)) {
            Advertisement obj = primaryAds.get(tag);
            obj.setEnabled(enabled);
            primaryAds.put(tag, obj);
        }
    }

    public void clearPrimary() {
        primaryAds.clear();
        primaryKeys.clear();
    }

    public void clearSecondary() {
        secondaryAds.clear();
        secondaryKeys.clear();
    }

    public HashMap<String, Advertisement> getActiveAds() {
        return isAllEnabled() ? primaryAds : secondaryAds;
    }

    // 首选广告非空且全部可用时返回 true
    private Boolean isAllEnabled() {
        if (primaryAds.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, Advertisement> item : primaryAds.entrySet()) {
            if (!item.getValue().getEnabled()) {
                return false;
            }
        }
        return true;
    }
}

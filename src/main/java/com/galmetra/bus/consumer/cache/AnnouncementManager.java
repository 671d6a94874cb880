package com.galmetra.bus.consumer.cache;

import com.galmetra.bus.consumer.model.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轮播图（公告）列表管理, in the manner of AdvertiseManager. The enabled set holds the banners of
 * the latest server reply; each becomes usable once its image is cached (updateState). The
 * disabled set holds the banners restored from the last saved reply, whose images were all cached
 * already. Readers get the enabled set when every banner in it is usable, and the restored set
 * otherwise.
 */
public class AnnouncementManager {

    private static final AnnouncementManager instance = new AnnouncementManager();

    private final HashMap<String, Banner> enabledBanners = new HashMap<String, Banner>();
    private final HashMap<String, Banner> disabledBanners = new HashMap<String, Banner>();
    private final List<String> enabledKeys = new ArrayList<String>();
    private final List<String> disabledKeys = new ArrayList<String>();

    private AnnouncementManager() {
    }

    public static AnnouncementManager getInstance() {
        return instance;
    }

    /**
     * A key added again replaces its banner but keeps its place, so keys and map stay the same
     * size.
     */
    public synchronized void addEnabled(String key, Banner banner) {
        enabledBanners.put(key, banner);
        if (!enabledKeys.contains(key)) {
            enabledKeys.add(key);
        }
    }

    public synchronized void addDisabled(String key, Banner banner) {
        disabledBanners.put(key, banner);
        if (!disabledKeys.contains(key)) {
            disabledKeys.add(key);
        }
    }

    public synchronized void clearEnabled() {
        enabledBanners.clear();
        enabledKeys.clear();
    }

    public synchronized void clearDisabled() {
        disabledBanners.clear();
        disabledKeys.clear();
    }

    /**
     * Marks the banner of the enabled set stored under key; other keys are ignored.
     */
    public synchronized void updateState(String key, boolean enabled) {
        Banner banner = enabledBanners.get(key);
        if (banner != null) {
            banner.setEnabled(enabled);
        }
    }

    /**
     * A copy of the set in use, so a caller can keep it and compare it with a later one.
     */
    public synchronized HashMap<String, Banner> getEnabledMap() {
        return new HashMap<String, Banner>(isAllEnabled() ? enabledBanners : disabledBanners);
    }

    /**
     * The keys of the set in use, in the order they were added (a copy).
     */
    public synchronized List<String> getKeys() {
        return new ArrayList<String>(isAllEnabled() ? enabledKeys : disabledKeys);
    }

    /**
     * The banners of the set in use, in key order, as a new list the caller may change.
     */
    public synchronized List<Banner> getAnnouncements() {
        Map<String, Banner> map = isAllEnabled() ? enabledBanners : disabledBanners;
        List<String> keys = isAllEnabled() ? enabledKeys : disabledKeys;
        List<Banner> banners = new ArrayList<Banner>();
        for (String key : keys) {
            banners.add(map.get(key));
        }
        return banners;
    }

    // 首选列表非空且全部可用时返回 true
    private boolean isAllEnabled() {
        if (enabledBanners.isEmpty()) {
            return false;
        }
        for (Banner banner : enabledBanners.values()) {
            if (!banner.getEnabled()) {
                return false;
            }
        }
        return true;
    }
}

// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.sug.SuggestionSearch (not served
// by any registry). It answers from the places it is given with setPlaces (by the server
// stand-in when it is made): those whose name holds the keyword, ignoring case and spaces, the
// ones in the requested city first, at most ten. The answer reaches the listener on the main looper.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SuggestionSearch {

    private static final int MAX_RESULTS = 10;
    private static volatile List<SuggestionResult.SuggestionInfo> places =
            Collections.emptyList();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetSuggestionResultListener listener;
    private volatile boolean destroyed;

    SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    /** Stand-in only: the places every search answers from (null clears them). */
    public static void setPlaces(List<SuggestionResult.SuggestionInfo> list) {
        places = list == null ? Collections.<SuggestionResult.SuggestionInfo>emptyList()
                : Collections.unmodifiableList(new ArrayList<SuggestionResult.SuggestionInfo>(list));
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /** False once destroyed; keyword and city are required, as in the SDK. */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed) {
            return false;
        }
        if (option == null || option.keyword == null || option.city == null) {
            throw new IllegalArgumentException("option or keyword or city can not be null");
        }
        final SuggestionResult result = search(option.keyword, option.city);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetSuggestionResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    static SuggestionResult search(String keyword, String city) {
        String key = normalize(keyword);
        if (key.length() == 0) {
            return new SuggestionResult(null);
        }
        String wantedCity = cityName(city);
        List<SuggestionResult.SuggestionInfo> inCity = new ArrayList<SuggestionResult.SuggestionInfo>();
        List<SuggestionResult.SuggestionInfo> elsewhere = new ArrayList<SuggestionResult.SuggestionInfo>();
        for (SuggestionResult.SuggestionInfo place : places) {
            if (place == null || place.key == null || !normalize(place.key).contains(key)) {
                continue;
            }
            if (wantedCity.length() > 0 && wantedCity.equals(cityName(place.city))) {
                inCity.add(place);
            } else {
                elsewhere.add(place);
            }
        }
        inCity.addAll(elsewhere);
        if (inCity.isEmpty()) {
            return new SuggestionResult(null);
        }
        return new SuggestionResult(new ArrayList<SuggestionResult.SuggestionInfo>(
                inCity.subList(0, Math.min(MAX_RESULTS, inCity.size()))));
    }

    private static String normalize(String s) {
        return s == null ? "" : s.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
    }

    /** "南京市" and "南京" name the same city. */
    private static String cityName(String city) {
        String c = normalize(city);
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }
}

// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served by any
// registry). Once started it reports a fix to its listeners on the main looper, and again every
// scan span (when 1000 ms or more) until stopped; requestLocation asks for one more fix.
// The position is a setting, read at each fix from system properties:
//   stub.location.lat / stub.location.lng   (bd09ll; default 32.048147 / 118.790578, Nanjing)
//   stub.location.city / stub.location.citycode / stub.location.addr
// City, city code and address are given only when the option asks for the address. The city
// code follows the city for a few known cities; another city without stub.location.citycode
// has none.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {

    static final double DEFAULT_LAT = 32.048147;
    static final double DEFAULT_LNG = 118.790578;
    static final String DEFAULT_CITY = "南京市";
    private static final int MIN_SCAN_SPAN = 1000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /** Counts starts and stops, so a fix scheduled before a stop or restart is dropped. */
    private int generation;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener == null) {
            throw new IllegalStateException("please set a non-null listener");
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = new LocationClientOption(option);
        }
    }

    /** A copy: changes take effect only through setLocOption. */
    public LocationClientOption getLocOption() {
        return new LocationClientOption(option);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        final int startNo = ++generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started || startNo != generation) {
                    return;
                }
                deliver();
                int span = option.getScanSpan();
                if (started && startNo == generation && span >= MIN_SCAN_SPAN) {
                    mainHandler.postDelayed(this, span);
                }
            }
        });
    }

    public void stop() {
        started = false;
        generation++;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return started;
    }

    /** One more fix from a started client. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        final int startNo = generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started && startNo == generation) {
                    deliver();
                }
            }
        });
        return 0;
    }

    private void deliver() {
        BDLocation location = currentLocation(option.isNeedAddress());
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    static BDLocation currentLocation(boolean withAddress) {
        double lat = number("stub.location.lat", DEFAULT_LAT);
        double lng = number("stub.location.lng", DEFAULT_LNG);
        if (!withAddress) {
            return new BDLocation(lat, lng, null, null, null);
        }
        String city = System.getProperty("stub.location.city", DEFAULT_CITY);
        String cityCode = System.getProperty("stub.location.citycode", knownCityCode(city));
        String address = System.getProperty("stub.location.addr", city);
        return new BDLocation(lat, lng, city, cityCode, address);
    }

    private static double number(String key, double fallback) {
        String value = System.getProperty(key);
        if (value == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Baidu's city codes of a few cities. */
    private static String knownCityCode(String city) {
        if (city == null) {
            return null;
        }
        String name = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        switch (name) {
            case "南京": return "315";
            case "北京": return "131";
            case "上海": return "289";
            case "广州": return "257";
            case "深圳": return "340";
            case "杭州": return "179";
            default: return null;
        }
    }
}

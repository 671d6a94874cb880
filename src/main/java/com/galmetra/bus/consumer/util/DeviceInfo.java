package com.galmetra.bus.consumer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Facts about this device and the installed app, sent along with login, registration, orders
 * and crash reports. loadBuildInfo reads the build and app version, loadScreenSize the screen;
 * getters whose facts were not loaded yet load them first.
 */
public class DeviceInfo {

    private final Context context;
    private boolean buildLoaded;
    private boolean screenLoaded;
    private String model = "";
    private String versionCode = "";
    private String operatingSystem = "";
    private String buildVersion = "";
    private int screenWidth;
    private int screenHeight;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public void loadBuildInfo() {
        model = Build.MODEL == null ? "" : Build.MODEL;
        operatingSystem = "Android " + Build.VERSION.RELEASE;
        buildVersion = String.valueOf(Build.VERSION.SDK_INT);
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = "";
        }
        buildLoaded = true;
    }

    public void loadScreenSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenLoaded = true;
    }

    /**
     * The device identifier: the Android ID of this app on this device, "" when there is none.
     * (The IMEI itself is no longer readable by apps.)
     */
    public String getImei() {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device model, e.g. "Pixel 7". */
    public String getModel() {
        if (!buildLoaded) {
            loadBuildInfo();
        }
        return model;
    }

    /** The app's version code, e.g. "70". */
    public String getVersionCode() {
        if (!buildLoaded) {
            loadBuildInfo();
        }
        return versionCode;
    }

    /** "Android " and the release, e.g. "Android 15". */
    public String getOperatingSystem() {
        if (!buildLoaded) {
            loadBuildInfo();
        }
        return operatingSystem;
    }

    /** The API level, e.g. "35". */
    public String getBuildVersion() {
        if (!buildLoaded) {
            loadBuildInfo();
        }
        return buildVersion;
    }

    public int getScreenWidth() {
        if (!screenLoaded) {
            loadScreenSize();
        }
        return screenWidth;
    }

    public int getScreenHeight() {
        if (!screenLoaded) {
            loadScreenSize();
        }
        return screenHeight;
    }
}

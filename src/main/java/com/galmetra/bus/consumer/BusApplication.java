/*
 * Sets up process-wide services when the app starts and keeps app-level state for other screens.
 * onCreate starts the map and push SDKs, sends requests for the update check, announcements and
 * startup ads, restores cached announcements, and reports any stored crash log. Each network
 * callback wraps its reply in a Message for the handler, which parses it and fills UpdateManager,
 * AnnouncementManager or AdvertiseManager. Images not yet in the cache directory are downloaded,
 * and the download callback posts the file name back so the matching entry is marked enabled. The
 * raw announcement and ad lists are also saved to shared preferences, so later launches and the
 * splash screen can use them without the network.
 */
package com.galmetra.bus.consumer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.igexin.sdk.PushManager;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.androidquery.callback.AjaxCallback;
import com.galmetra.bus.consumer.androidquery.callback.AjaxStatus;
import com.galmetra.bus.consumer.androidquery.util.AQUtility;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.AdvertiseManager;
import com.galmetra.bus.consumer.model.Advertisement;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.Banner;
import com.galmetra.bus.consumer.server.getui.DemoPushService;
import com.galmetra.bus.consumer.server.getui.GetuiPushService;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.DeviceInfo;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.cache.AnnouncementManager;
import com.galmetra.bus.consumer.cache.UpdateManager;
import com.galmetra.bus.consumer.crash.CrashHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static instance is set in onCreate, so getInstance returns null until the framework has
 * created the application.
 */
public class BusApplication extends Application {
    /**
     * Request type passed to BusApi.checkAppUpdate at startup.
     */
    public static final int CHECK_VERSION_TYPE = 3;
    public static String BASE_STRING_EMPTY = "";
    /**
     * Prefix for announcement keys in restoreAnnouncements. initBaseUrl recomputes it in onCreate;
     * this initializer gives the same value as that method's first branch.
     */
    public static String baseUrl = BusApi.BASE_URL + "/";
    private static BusApplication instance;
    /**
     * Handler message codes. The handler also handles the literal codes 0, for the version-check
     * reply, and 5, for a saved ad image.
     */
    private final int MSG_CACHE_DONE = 0x01;
    private final int MSG_FAILED = -0x02;
    private final int MSG_ANNOUNCEMENT = 0x02;
    private final int MSG_ADVERTISEMENT = 0x07;
    /**
     * Created on the first initBaiduMap call and reused by later calls.
     */
    public BMapManager mapManager = null;
    /**
     * Built with the no-argument constructor while the application object is created, so it is
     * bound to the main thread's looper. Every network and download callback posts here, so
     * parsing and manager updates all run on that one thread.
     */
    Handler handler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // version check response
                case 0: {
                    String str = msg.obj.toString();
                    try {
                        ApiResponse res = new ApiResponse(new JSONObject(str));
                        String responseData = res.getData();
                        // Only a result code of 1 with non-empty data is used; any other reply
                        // leaves UpdateManager as it was.
                        if (res.getResultCode() == 1
                                && AppUtility.isValidString(responseData)) {
                            JSONObject obj = new JSONObject(responseData);

                            // versionCode and path are kept as strings. downloadPath and
                            // updateContent are stored in fields as well as passed to
                            // UpdateManager.
                            String apk = obj.optString("versionCode");
                            downloadPath = obj.optString("path");
                            String version = obj.optString("versionName");
                            updateContent = obj.optString("updateContent");

                            String localVer = AppUtility.getVersionInfo(getApplicationContext());

                            // localVer must contain "+". The one character after it is compared
                            // with the first character of versionName. For example, "70+3.7.1"
                            // against "4.0.0" gives 3 < 4, which forces the update. Both
                            // characters must be digits, or parseInt throws and the check is
                            // skipped by the catch below.
                            String local = localVer.substring(
                                    localVer.indexOf("+") + 1,
                                    localVer.indexOf("+") + 2);
                            String remote = version.substring(0, 1);

                            if (Integer.parseInt(local) < Integer.parseInt(remote)) {
                                UpdateManager.getInstance().setForced(true);
                                UpdateManager.getInstance().setVersion(apk);
                                UpdateManager.getInstance().setApkUrl(downloadPath);
                                UpdateManager.getInstance().setContent(
                                        updateContent);
                            } else {
                                // Same or newer major digit: the number before "+" in localVer is
                                // compared with versionCode. For example, "70+3.7.1" against
                                // versionCode "71" gives 71 > 70, so the update is set as forced;
                                // a versionCode of "70" sets forced to false.
                                local = localVer.substring(0,
                                        localVer.indexOf("+"));
                                if (DateUtils.parseIntSafe(apk) > DateUtils
                                        .parseIntSafe(local)) {
                                    UpdateManager.getInstance().setForced(true);
                                    UpdateManager.getInstance().setVersion(apk);
                                    UpdateManager.getInstance().setApkUrl(downloadPath);
                                    UpdateManager.getInstance().setContent(
                                            updateContent);
                                } else {
                                    UpdateManager.getInstance()
                                            .setForced(false);
                                }
                            }
                        }
                    } catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case MSG_CACHE_DONE: {
                    // msg.obj is the saved file's name. It matches the key used in addEnabled when
                    // the image name is a plain file name.
                    String note = msg.obj.toString();
                    AnnouncementManager.getInstance().updateState(note, true);
                    break;
                }
                case MSG_ANNOUNCEMENT: {
                    String res = msg.obj.toString();
                    handleAnnouncementResponse(res);
                    break;
                }
                case MSG_ADVERTISEMENT: {

                    String res = msg.obj.toString();
                    try {
                        JSONObject jObject = new JSONObject(res);
                        ApiResponse apiResponse = new ApiResponse(jObject);
                        //获取到数据
                        int resultCode = apiResponse.getResultCode();
                        // A blank reply or "[]" keeps the previously stored list and the current
                        // AdvertiseManager entries.
                        if (resultCode == 1
                                && !DateUtils.isBlankString(apiResponse.getData(), true) && !apiResponse.getData().equals("[]")) {
                            String advertisement_list = apiResponse.getData();
                            //储存数据
                            SharedPrefsUtils.putString(getAppContext(), "advertisement_list", apiResponse.getData());
                            //解析json
                            List<Advertisement> advertisement = parseAdvertisements(getApplicationContext(), advertisement_list);
                            // parseAdvertisements has already cleared the primary ads. Clearing
                            // again just before refilling leaves the set equal to this reply.
                            AdvertiseManager.getInstance().clearPrimary();
                            if (advertisement != null && advertisement.size() > 0) {
                                Iterator<Advertisement> iterator = advertisement.iterator();
                                while (iterator.hasNext()) {
                                    Advertisement b = iterator.next();
                                    AdvertiseManager.getInstance().addPrimaryAd(b.getImageFileName(), b);
                                    // Ads whose image is not cached are still registered, then
                                    // downloaded. Case 5 marks each one enabled once its file is
                                    // saved.
                                    if (!b.getEnabled()) {
                                        downloadAdvertisementFile(b.getImageUrl(), b.getImageFileName());
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // advertisement image downloaded
                case 5: {
                    String note = msg.obj.toString();
                    // Finds the ad by file name, the same key addPrimaryAd used.
                    AdvertiseManager.getInstance().setAdEnabled(note, true);
                    break;
                }
            }
        }
    };
    private HttpClient httpClient;
    private String downloadPath;
    private AQuery query;
    private Context appContext;
    /**
     * Activities added through registerActivity and closed together by finishActivities.
     */
    private List<Activity> activities = new ArrayList<Activity>();
    private String updateContent = "";

    /**
     * Turns a JSON array string into ads. Each ad is marked enabled only if its image already
     * exists in the cache directory with a non-zero size, and its tag is set to that absolute path
     * for the splash screen to load. Blank input gives an empty list, and a JSON error keeps the
     * ads parsed before it. It also clears AdvertiseManager's primary ads, including when
     * StartingPageActivity calls it.
     */
    public List<Advertisement> parseAdvertisements(Context context, String advertisement_list) {
        List<Advertisement> banners = new ArrayList<>();
        if (!DateUtils.isBlankString(advertisement_list, true)) {
            try {
                JSONArray arr = new JSONArray(advertisement_list);
                AdvertiseManager.getInstance().clearPrimary();
                for (int i = 0; i < arr.length(); i++) {
                    Advertisement banner = new Advertisement(arr.getJSONObject(i));
                    final String note = banner.getImageFileName();
                    // An ad with a blank image name gets no tag and no enabled flag here.
                    if (!DateUtils.isBlankString(note, true)) {
                        final File file = new File(
                                AQUtility.getCacheDir(getAppContext()), note);
                        banner.setTag(file.getAbsolutePath());
                        if (file.exists() && file.length() > 0) {
                            banner.setEnabled(true);
                        } else {
                            banner.setEnabled(false);
                        }
                    }
                    banners.add(banner);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return banners;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.error("BusApplication", "BusApplication");
        com.d.b.a_2.a(false);
        query = new AQuery(this);
        SDKInitializer.initialize(this);
        initBaiduMap(this);
        // instance is set before the requests, the restore and the crash check below.
        // getAppContext, which reportCrash and the ad handler use, reads it.
        instance = this;
        appContext = getApplicationContext();
        // 个推
        PushManager.getInstance().initialize(this.getApplicationContext(),
                DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(
                getApplicationContext(), GetuiPushService.class);
        // Runs before restoreState because restoreAnnouncements builds its keys from baseUrl.
        initBaseUrl();
        fetchAnnouncements();
        checkUpdate(CHECK_VERSION_TYPE); // 检查版本更新
        // 缓存初始化加载

        restoreState();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(
                this);
        ImageLoader.getInstance().init(config);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        // Sends whatever an earlier run left under last_uncaught_exception.
        checkCrashLog();
        loadAdvertisements();
    }

    /**
     * Receives the map SDK's permission result from initBaiduMap and only logs it; startup
     * continues either way.
     */
    public static class MapPermissionListener implements MKGeneralListener {

        @Override
        public void onGetPermissionState(int error) {
            // 非零值表示key验证未通过
            if (error != 0) {
                Logger.error("BusApplication", "并检查您的网络连接是否正常！error: "
                        + error);
            }
        }
    }

    /**
     * Reuses mapManager if it exists but calls init on every call. A false return is only logged.
     */
    public void initBaiduMap(Context applicationContext) {
        if (mapManager == null) {
            mapManager = new BMapManager(applicationContext);
        }
        if (!mapManager.init(new MapPermissionListener())) {
            Logger.error("BusApplication", "出问题喽");
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Releases HTTP connections when the system reports low memory.
        shutdownHttp();
    }

    private void restoreState() {
        restoreAnnouncements();
    }

    private void initBaseUrl() {
        // The two listed base URLs get a trailing "/". Any other base gets "/../", so keys built
        // from baseUrl depend on the configured base.
        if ("http://www.transit.example".equals(BusApi.BASE_URL) || "http://203.0.113.77".equals(BusApi.BASE_URL)) {
            baseUrl = BusApi.BASE_URL + "/";
        } else {
            baseUrl = BusApi.BASE_URL + "/../";
        }
    }

    private void shutdownHttp() {
        // Both checks let this run when no client or connection manager exists.
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    private void checkCrashLog() {
        // An empty default means there is nothing to send.
        String crashLog = SharedPrefsUtils.getString2(getApplicationContext(), "last_uncaught_exception", "");
        Logger.error("devuser", "exception = " + crashLog);
        if (!DateUtils.isBlankString(crashLog, true)) {
            reportCrash(crashLog);
        }
    }

    private void loadAdvertisements() {

        // 获取启动页
        BusApi.getStartupPage(new Callback() {
            @Override
            public void onSuccess(String note) {
                // The reply goes to the handler as MSG_ADVERTISEMENT, where it is parsed and
                // stored. Failures are only printed.
                Message msg = new Message();
                msg.what = MSG_ADVERTISEMENT;
                msg.obj = note;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Fetches an announcement image into the cache under its file name. A path containing "../"
     * loses its first two characters, so "../img/a.png" becomes "/img/a.png", before
     * AppUtility.buildSimpleUrl builds the URL. A name that resolves outside the cache directory
     * gets no download. The result posts MSG_CACHE_DONE with the saved file's name, or MSG_FAILED
     * when no file came back.
     */
    private void downloadAnnouncementFile(String path, String note) {
        if (path.indexOf("../") != -1) {
            path = path.substring(2);
        }
        path = AppUtility.buildSimpleUrl(path);
        final File file = resolveCacheFile(note);
        if (file == null) {
            return;
        }
        query.download(path, file, new AjaxCallback<File>() {

            @Override
            public void callback(String url, File object, AjaxStatus status) {
                onDownloaded(url, object, status);
            }

            public void onDownloaded(String urlString, File file,
                                     AjaxStatus status) {
                Message msg = new Message();
                if (file == null
                        || !AppUtility.isValidString(file.getAbsolutePath())) {
                    msg.what = MSG_FAILED;
                } else {
                    msg.what = MSG_CACHE_DONE;
                    msg.obj = file.getName();
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Same steps as downloadAnnouncementFile, but for ads. On success it posts code 5 so the
     * handler enables the ad with that file name.
     */
    private void downloadAdvertisementFile(String path, String note) {
        if (path.indexOf("../") != -1) {
            path = path.substring(2);
        }
        path = AppUtility.buildSimpleUrl(path);
        final File file = resolveCacheFile(note);
        if (file == null) {
            return;
        }
        query.download(path, file, new AjaxCallback<File>() {

            @Override
            public void callback(String url, File object, AjaxStatus status) {
                onDownloaded(url, object, status);
            }

            public void onDownloaded(String urlString, File file,
                                     AjaxStatus status) {
                Message msg = new Message();
                if (file == null
                        || !AppUtility.isValidString(file.getAbsolutePath())) {
                    msg.what = MSG_FAILED;
                } else {
                    msg.what = 5;
                    msg.obj = file.getName();
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Returns the cache file only if its canonical path lies inside the canonical cache directory.
     * Appending the separator means a sibling such as "/data/cache2/x" fails the "/data/cache/"
     * prefix test. A name like "../x" resolves outside and returns null, as does any IOException.
     */
    private File resolveCacheFile(String name) {
        File dir = AQUtility.getCacheDir(getApplicationContext());
        File file = new File(dir, name);
        try {
            String base = dir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Rebuilds the disabled announcement set from the list handleAnnouncementResponse saved, keyed
     * by baseUrl plus image name. If any banner is not enabled, the set is cleared and the loop
     * stops, so it holds either every banner or none. parseAnnouncements also clears the enabled
     * set.
     */
    private void restoreAnnouncements() {
        String advertisement_list = SharedPrefsUtils.getString2(
                getApplicationContext(), "last_announcement", null);
        List<Banner> banners = parseAnnouncements(advertisement_list);
        if (banners != null && banners.size() > 0) {
            AnnouncementManager.getInstance().clearDisabled();
            Iterator<Banner> iterator = banners.iterator();
            while (iterator.hasNext()) {
                Banner b = iterator.next();
                AnnouncementManager.getInstance().addDisabled(
                        baseUrl + b.getImageFileName(), b);
                if (!b.getEnabled()) {
                    AnnouncementManager.getInstance().clearDisabled();
                    break;
                }
            }
        }
    }

    /**
     * Parses the same way as parseAdvertisements but into Banner, storing the cache path with
     * setNote. It clears AnnouncementManager's enabled set before the loop.
     */
    private List<Banner> parseAnnouncements(String advertisement_list) {
        List<Banner> banners = new ArrayList<Banner>();
        if (!DateUtils.isBlankString(advertisement_list, true)) {
            try {
                JSONArray arr = new JSONArray(advertisement_list);
                AnnouncementManager.getInstance().clearEnabled();
                for (int i = 0; i < arr.length(); i++) {
                    Banner banner = new Banner(arr.getJSONObject(i));
                    final String note = banner.getImageFileName();
                    if (!DateUtils.isBlankString(note, true)) {
                        final File file = new File(
                                AQUtility.getCacheDir(getApplicationContext()), note);
                        banner.setNote(file.getAbsolutePath());
                        if (file.exists() && file.length() > 0) {
                            banner.setEnabled(true);
                        } else {
                            banner.setEnabled(false);
                        }
                    }
                    banners.add(banner);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return banners;
    }

    /**
     * With result code 1, the raw data is saved under last_announcement first, for
     * restoreAnnouncements on the next start. The enabled set is then rebuilt keyed by image file
     * name, and missing images are downloaded; MSG_CACHE_DONE later marks each one ready.
     */
    public void handleAnnouncementResponse(String str) {
        try {
            JSONObject obj = new JSONObject(str);
            ApiResponse res = new ApiResponse(obj);
            String responseData = res.getData();
            if (res.getResultCode() == 1) {
                SharedPrefsUtils.putString(getApplicationContext(),
                        "last_announcement", responseData);
                List<Banner> banners = parseAnnouncements(responseData);
                if (banners != null && banners.size() > 0) {
                    AnnouncementManager.getInstance().clearEnabled();
                    Iterator<Banner> iterator = banners.iterator();
                    while (iterator.hasNext()) {
                        Banner b = iterator.next();
                        AnnouncementManager.getInstance().addEnabled(
                                b.getImageFileName(), b);
                        if (!b.getEnabled()) {
                            downloadAnnouncementFile(b.getImageUrl(),
                                    b.getImageFileName());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through the static instance, so it only works after onCreate has set it.
     */
    public Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static BusApplication getInstance() {
        return instance;
    }

    /**
     * Adds an activity straight away when the list is empty or the activity is null; otherwise it
     * skips one that is already listed.
     */
    public void registerActivity(Activity ac) {
        if (activities == null || activities.size() <= 0 || ac == null) {
            activities.add(ac);
        } else {
            if (!activities.contains(ac)) {
                activities.add(ac);
            }
        }
    }

    /**
     * Calls finish on each registered activity in order and stops at the first null entry. The
     * list is not cleared, and an exception is printed and ends the loop.
     */
    public void finishActivities() {
        try {
            Iterator<Activity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity ac = iterator.next();
                if (ac != null) {
                    ac.finish();
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the stored crash text with device details, loading build and screen info before the
     * getters read them. Only onSuccess clears the stored log, so a failed or rejected report is
     * sent again on the next start.
     */
    private void reportCrash(String crashLog) {
        DeviceInfo deviceInfo = new DeviceInfo(getAppContext());
        deviceInfo.loadBuildInfo();
        deviceInfo.loadScreenSize();

        String platform = deviceInfo.getOperatingSystem();
        String appVersion = deviceInfo.getVersionCode();
        String date = DateUtils.formatSlashDateTime(new Date());
        String osVersion = deviceInfo.getBuildVersion();

        BusApi.reportError("Android", platform, appVersion, date, deviceInfo.getScreenWidth(),
                deviceInfo.getScreenHeight(), osVersion, crashLog, new Callback() {

                    @Override
                    public void onFailure(IOException e) {
                    }

                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // clear last log
                        SharedPrefsUtils.putString(getApplicationContext(),
                                "last_uncaught_exception", "");
                    }
                });
    }

    /**
     * A successful reply is posted as code 0 for the version comparison in the handler; network
     * failures are ignored.
     */
    private void checkUpdate(int type) {
        BusApi.checkAppUpdate(type, new Callback() {
            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String response) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Requests the banner list for MSG_ANNOUNCEMENT and also the startup page, which goes down the
     * ad path. Failures are ignored or printed.
     */
    private void fetchAnnouncements() {
        BusApi.getBanners(new Callback() {
            @Override
            public void onSuccess(String note) {
                Message msg = new Message();
                msg.what = MSG_ANNOUNCEMENT;
                msg.obj = note;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
            }
        });

        // 获取启动页
        BusApi.getStartupPage(new Callback() {
            @Override
            public void onSuccess(String note) {
                // The startup-page reply is an ad list, so it goes the ad path like the same
                // request in loadAdvertisements (as a banner list it would replace the banners).
                Message msg = new Message();
                msg.what = MSG_ADVERTISEMENT;
                msg.obj = note;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
            }
        });
    }

}

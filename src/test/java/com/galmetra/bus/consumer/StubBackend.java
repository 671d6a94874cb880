package com.galmetra.bus.consumer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in server for tests and the start, one per class loader, on a free port of 127.0.0.1. */
public final class StubBackend {
    private static StubServer server;

    private StubBackend() {
    }

    /** Starts the server once and points the app at it through the bus.api.base setting. */
    public static synchronized StubServer start() {
        if (server == null) {
            try {
                int port = Integer.getInteger("stub.server.port", 0);
                server = new StubServer().start(port);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(BusApi.BASE_URL_PROPERTY, server.baseUrl());
        BusApi.BASE_URL = server.baseUrl();
        return server;
    }

    /** The class of a line in the server's data, by its classesId. */
    public static JSONObject classOf(String classesId) throws Exception {
        JSONArray lines = server.data().getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONArray classes = lines.getJSONObject(i).getJSONArray("classes");
            for (int k = 0; k < classes.length(); k++) {
                if (classesId.equals(classes.getJSONObject(k).getString("classesId"))) {
                    return classes.getJSONObject(k);
                }
            }
        }
        throw new AssertionError("no class " + classesId);
    }

    /**
     * Puts the app in the state a login of the seed user 13800000001 (token-1001) leaves: the
     * prefs StartingPageActivity restores and the UserProfile slots LoginActivity fills.
     */
    public static void signInSeedUser(android.content.Context context) {
        com.galmetra.bus.consumer.util.SharedPrefsUtils.put(context, "is_login", Boolean.TRUE);
        com.galmetra.bus.consumer.util.SharedPrefsUtils.put(context, "accessToken", "token-1001");
        com.galmetra.bus.consumer.util.SharedPrefsUtils.put(context, "uid", "1001");
        com.galmetra.bus.consumer.util.SharedPrefsUtils.put(context, "ligin_name", "13800000001");
        com.galmetra.bus.consumer.util.SharedPrefsUtils.put(context, "user_name", "测试乘客");
        com.galmetra.bus.consumer.cache.UserProfile profile = com.galmetra.bus.consumer.cache.UserProfile.getInstance();
        profile.setLogin(true);
        profile.setAccessToken("token-1001");
        profile.setUid("1001");
        profile.setLoginName("13800000001");
        profile.setDisplayName("测试乘客");
        profile.setIntegral("120");
    }

    /**
     * Robolectric's clock stands still while the main looper runs, so an animated Gallery scroll
     * (the banner autoplay on the buy-ticket tab) would repost itself forever: tests stop the
     * autoplay timer of every banner gallery on screen, as a touch on it does. A test class that keeps
     * the main screen open sets stopBanners, and idleUntil then does it at each step.
     */
    public static boolean stopBanners;

    public static void stopBannerAutoplay() {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            stopIn(windows.getRootView(name));
        }
    }

    private static void stopIn(android.view.View view) {
        if (view instanceof com.galmetra.bus.consumer.widget.MyAdGallery) {
            ((com.galmetra.bus.consumer.widget.MyAdGallery) view).stopTimer();
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                stopIn(group.getChildAt(i));
            }
        }
    }

    /** Lets the main looper and the server answer until done() holds, at most ten seconds. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (stopBanners) {
                stopBannerAutoplay();
            }
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}

/*
 * Calls BusApi for real over HTTP against a StubServer started per test, then checks both the
 * reply and that the callback runs on the main thread. Each test points the static BusApi.BASE_URL
 * at the server and restores it afterwards. The callback stores whatever arrives, a body string or
 * an exception, together with the current thread in a shared two-slot array. awaitReply pumps the
 * main looper until that array is filled.
 */
package com.galmetra.bus.consumer.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/** A real BusApi call goes through NetRequest to the stand-in server and comes back on the main looper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BusApiTest {

    /**
     * Started per test and stopped in tearDown. The error-report test reads back what this
     * instance stored.
     */
    private StubServer server;
    /**
     * BASE_URL is static and shared by every test class in the run, so its previous value is kept
     * here and put back after each test.
     */
    private String savedBaseUrl;

    /**
     * Slot 0 stays null until a callback runs, and awaitReply's loop tests it to know when to
     * stop.
     */
    private final Object[] result = new Object[2]; // {reply body or failure, thread}

    private final Callback callback = new Callback() {
        @Override
        public void onFailure(IOException e) {
            // onFailure, onSuccess and onError each record their argument and thread, so a test
            // can tell by type which path was taken: IOException, String or ApiException.
            result[0] = e;
            result[1] = Thread.currentThread();
        }

        @Override
        public void onSuccess(String response) {
            result[0] = response;
            result[1] = Thread.currentThread();
        }

        @Override
        public void onError(ApiException e) {
            result[0] = e;
            result[1] = Thread.currentThread();
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start(0);
        savedBaseUrl = BusApi.BASE_URL;
        // The address comes from the server after it has started, so requests reach this test's
        // instance.
        BusApi.BASE_URL = server.baseUrl();
    }

    @After
    public void tearDown() {
        BusApi.BASE_URL = savedBaseUrl;
        // Stopping after restoring BASE_URL leaves no test pointing at a closed server.
        server.stop();
    }

    /** Idles the main looper until the callback has run (at most 10 s). */
    private Object awaitReply() throws InterruptedException {
        // At most 200 rounds of idle plus 50 ms sleep give the 10 seconds. Idling runs the
        // main-thread posts that deliver the callback, and the sleep gives the network thread
        // time.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (result[0] == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("no reply within 10 s", result[0]);
        // Same-thread identity with the main looper's thread proves the reply was posted back to
        // the main thread and did not run on the worker.
        assertSame("callback must run on the main thread", Looper.getMainLooper().getThread(), result[1]);
        return result[0];
    }

    @Test
    public void getBannersReturnsEnabledBannersInOrder() throws Exception {
        BusApi.getBanners(callback);
        Object reply = awaitReply();
        assertTrue("expected a body, got " + reply, reply instanceof String);
        ApiResponse response = new ApiResponse(new JSONObject((String) reply));
        assertEquals(1, response.getResultCode());
        JSONArray banners = new JSONArray(response.getData());
        // The stub serves two enabled banners. The first has id "1", and its image path is
        // returned unchanged as the server stores it.
        assertEquals(2, banners.length());
        assertEquals("1", banners.getJSONObject(0).getString("bannerId"));
        assertEquals("../file/banner/banner_commute.png", banners.getJSONObject(0).getString("bannerImage"));
    }

    @Test
    public void reportErrorIsStoredByTheServer() throws Exception {
        BusApi.reportError("Android", "android", "70", "2024/03/01 10:00", 720, 1280, "35", "java.lang.NullPointerException", callback);
        ApiResponse response = new ApiResponse(new JSONObject((String) awaitReply()));
        // A code of 1 is success for this call, and the stored report keeps the crash log and the
        // width, turned from 720 into the string "720".
        assertEquals(1, response.getCode());
        assertEquals(1, server.errorReports().size());
        JSONObject report = server.errorReports().get(0);
        assertEquals("java.lang.NullPointerException", report.getString("crashLog"));
        assertEquals("720", report.getString("screenWidth"));
    }

    @Test
    public void unreachableServerReportsFailure() throws Exception {
        // Stopping the server before the call makes the connection fail, which must reach
        // onFailure with an IOException rather than onError.
        server.stop();
        BusApi.getStartupPage(callback);
        assertTrue("expected onFailure, got " + result[0], awaitReply() instanceof IOException);
    }
}

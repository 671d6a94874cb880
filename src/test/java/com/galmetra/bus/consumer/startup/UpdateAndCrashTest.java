/*
 * Tests of the update check run at app start, the APK download service, and the crash log kept
 * between runs, all against StubBackend. UpdateManager's forced flag is the signal the tests
 * watch: each test sets it to the opposite of the expected outcome, then waits for the start-up
 * check to set it. The crash test first points BusApi.BASE_URL at a closed port so sending the
 * report fails, then restores the stub server's address so the send succeeds. Shared state changed
 * by a test, the base address and the stub's version list, is restored in finally blocks.
 */
package com.galmetra.bus.consumer.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.cache.UpdateManager;
import com.galmetra.bus.consumer.server.DownloadServices;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

/** The update offered at start and its download; the crash report of the last run. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndCrashTest {

    /**
     * Typed as BusApplication because the tests call onCreate again to rerun the start-up checks
     * and read its downloadPath field.
     */
    private final BusApplication app = (BusApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StubBackend.start();
        StubBackend.stopBanners = true;
    }

    @Test
    public void theMainScreenOffersTheNewerVersionAndDownloadsItWithAProgressNotification() throws Exception {
        UpdateManager.getInstance().setForced(false);
        // The flag was cleared just before, so its becoming true shows the check found the newer
        // version 71.
        StubBackend.idleUntil(() -> UpdateManager.getInstance().isForced());
        Robolectric.buildActivity(ConsumerResideActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 71", shadowOf(dialog).getTitle().toString());
        assertEquals("1. 新增月票\n2. 修复已知问题", shadowOf(dialog).getMessage().toString());
        // Accepting the dialog queues the download service with the APK address, which the test
        // then reads from the application.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(BusApi.BASE_URL + "/file/apk/bus-consumer-4.0.0.apk", download.getStringExtra("downLoadUrl"));

        // Robolectric only records started services, so the service is built and sent its start
        // command here.
        Robolectric.buildService(DownloadServices.class, download).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        File apk = new File(AppHelper.getDownloadsPath(), "bus-consumer-4.0.0.apk");
        Notification progress = null;
        // One task at a time, so the progress notification is seen before the finished download removes it.
        for (int i = 0; i < 400 && (progress == null || shadowOf(notifications).size() > 0 || !apk.exists()); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(25);
            } else {
                // One task at a time, so the transient progress notification can be caught between
                // steps.
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            if (shadowOf(notifications).size() > 0) {
                progress = shadowOf(notifications).getAllNotifications().get(0);
            }
        }
        assertNotNull(progress);
        assertEquals(R.layout.remote_view, progress.contentView.getLayoutId());
        // The finished download removes its notification.
        assertEquals(0, shadowOf(notifications).size());
        java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apk);
        // The first line of version.txt inside the downloaded archive identifies version 71, 4.0.0
        // as the file the server sent.
        assertEquals("71 4.0.0", new java.io.BufferedReader(new java.io.InputStreamReader(
                zip.getInputStream(zip.getEntry("version.txt")), "UTF-8")).readLine());
        zip.close();
    }

    /** Offered when the server's first version digit or, failing that, its version code is higher (installed: 70, 3.7.1). */
    @Test
    public void onlyANewerVersionIsOffered() throws Exception {
        UpdateManager.getInstance().setForced(false);
        StubBackend.idleUntil(() -> UpdateManager.getInstance().isForced());
        JSONObject data = StubBackend.start().data();
        JSONArray saved = data.getJSONArray("appVersions");
        // Rows hold version code, version name and whether an update is offered; installed is 70
        // and 3.7.1. For example, {"70", "4.0.0"} is offered because 4 is above 3, and {"71",
        // "3.7.2"} because the digits match and 71 is above 70.
        String[][] cases = {{"70", "3.7.1", "false"}, {"69", "3.6.0", "false"}, {"71", "3.7.2", "true"},
                {"70", "4.0.0", "true"}, {"80", "2.0.0", "true"}};
        try {
            for (String[] c : cases) {
                data.put("appVersions", new JSONArray().put(new JSONObject().put("type", 3).put("versionCode", c[0])
                        .put("versionName", c[1]).put("path", "file/apk/next.apk")));
                final boolean offered = Boolean.parseBoolean(c[2]);
                // Set to the opposite of the expected result, so the wait below only passes once
                // the rerun check has set the flag.
                UpdateManager.getInstance().setForced(!offered);
                app.onCreate(); // the next start checks again
                StubBackend.idleUntil(() -> UpdateManager.getInstance().isForced() == offered);
            }
            // A version name that doesn't start with a digit offers nothing, and the start goes on.
            data.put("appVersions", new JSONArray().put(new JSONObject().put("type", 3).put("versionCode", "71")
                    .put("versionName", "beta").put("path", "file/apk/beta.apk")));
            UpdateManager.getInstance().setForced(false);
            app.onCreate();
            // No flag changes here, so the wait watches the download path instead, which shows the
            // check ran to the end.
            StubBackend.idleUntil(() -> ReflectionHelpers.<String>getField(app, "downloadPath").endsWith("/file/apk/beta.apk"));
            assertFalse(UpdateManager.getInstance().isForced());
        } finally {
            // Puts back the original version list even when a case fails.
            data.put("appVersions", saved);
        }
    }

    @Test
    public void aCrashIsStoredThenSentAndClearedOnTheNextStartWhileAFailedSendKeepsIt() throws Exception {
        // The exception is uncaught on its own thread, so the app's handler stores the trace in
        // the share_data preferences.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom at the stop");
        });
        crashing.start();
        crashing.join();
        final SharedPreferences prefs = app.getSharedPreferences("share_data", 0);
        final String log = prefs.getString("last_uncaught_exception", "");
        assertTrue(log, log.startsWith("java.lang.IllegalStateException: boom at the stop"));

        StubServer server = StubBackend.start();
        int before = server.errorReports().size();
        // Opening and closing a socket on port 0 yields a free local port, so a connection there
        // is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        try {
            BusApi.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort(); // nothing answers there
            app.onCreate();
            // Idles the main looper for about a second so the failed send can finish; the stored
            // log must still be there afterwards.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            BusApi.BASE_URL = server.baseUrl();
        }
        assertEquals(log, prefs.getString("last_uncaught_exception", ""));

        // With the stub server's address back, the send succeeds: the log is cleared and exactly
        // one new report holds it, with clientType "Android".
        app.onCreate();
        StubBackend.idleUntil(() -> prefs.getString("last_uncaught_exception", "").isEmpty());
        List<JSONObject> reports = server.errorReports();
        assertEquals(before + 1, reports.size());
        assertEquals(log, reports.get(before).getString("crashLog"));
        assertEquals("Android", reports.get(before).getString("clientType"));
    }
}

/*
 * The tests run the personal centre and the screens it opens against the server StubBackend
 * starts. They read that server's JSON data to know what to expect, and in one case add to it.
 * Every test starts logged out through the @Before reset, and those that need a user call
 * StubBackend.signInSeedUser first, which sets the prefs and UserProfile for user 1001. The static
 * helpers from Screens open screens and type into fields, and started(...) returns the Intent a
 * click started, checked against an expected activity class.
 */
package com.galmetra.bus.consumer.account;

import static com.galmetra.bus.consumer.account.Screens.open;
import static com.galmetra.bus.consumer.account.Screens.started;
import static com.galmetra.bus.consumer.account.Screens.text;
import static com.galmetra.bus.consumer.account.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.InfoListAdapter;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.common.WebViewActivity;
import com.galmetra.bus.consumer.server.DownloadServices;
import com.galmetra.bus.consumer.ui.center.AboutActivity;
import com.galmetra.bus.consumer.ui.center.FeedBackActivity;
import com.galmetra.bus.consumer.ui.center.InfoCenterNewActivity;
import com.galmetra.bus.consumer.ui.center.UserInfoActivity;
import com.galmetra.bus.consumer.ui.line.DiscountCouponsActivity;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.ui.mySheet.SettingActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserDesignActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserFaveActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserRentBusNewActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserSheetActivity;
import com.galmetra.bus.consumer.ui.tour.MyTouristListActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.widget.pulltorefresh.RYListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The personal centre's rows, settings and feedback, messages. */
@RunWith(RobolectricTestRunner.class)
public class CentreTest {

    /**
     * The Context used for sign-in, the cache dir, the prefs and the check of which service was
     * started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StubBackend.start();
    }

    @Before
    public void loggedOut() {
        // Clears the UserProfile singleton, so each test starts logged out whatever an earlier
        // test left in it.
        UserProfile.getInstance().reset(null);
    }

    @Test
    public void personalCentreRowsOpenTheirScreensAskingForLoginWhereNeeded() throws Exception {
        ActivityController<ConsumerResideActivity> home = Screens.mineTab();
        ConsumerResideActivity main = home.get();
        // Each of these rows needs a login; the class at the same index in screens is the one the
        // row opens once signed in.
        int[] loginOnly = {R.id.user_info, R.id.my_line, R.id.my_coupons, R.id.my_design, R.id.my_fave, R.id.my_rent,
                R.id.my_tourist, R.id.my_setting};
        Class<?>[] screens = {UserInfoActivity.class, UserSheetActivity.class, DiscountCouponsActivity.class,
                UserDesignActivity.class, UserFaveActivity.class, UserRentBusNewActivity.class, MyTouristListActivity.class,
                SettingActivity.class};
        for (int row : loginOnly) {
            main.findViewById(row).performClick();
            // While logged out, every login-only row starts LoginActivity instead of its own
            // screen.
            started(main, LoginActivity.class);
        }
        main.findViewById(R.id.my_message).performClick();
        started(main, InfoCenterNewActivity.class);
        main.findViewById(R.id.buy_ticket_help).performClick();
        // The help row opens a web page without a login; its URL is built on BusApi.BASE_URL,
        // which StubBackend points at its server.
        assertEquals(BusApi.BASE_URL + "/buscome/jsp/appExplain", started(main, WebViewActivity.class).getStringExtra("web_url"));

        StubBackend.signInSeedUser(main);
        // comeBack(home) runs after the sign-in, so the tab sees the new state before the rows are
        // clicked again.
        Screens.comeBack(home);
        for (int i = 0; i < loginOnly.length; i++) {
            main.findViewById(loginOnly[i]).performClick();
            Intent intent = started(main, screens[i].asSubclass(Activity.class));
            if (loginOnly[i] == R.id.my_coupons) {
                // The default of -1 tells a missing extra apart from the 0 the coupons row must
                // pass.
                assertEquals(0, intent.getIntExtra("select_coupons", -1));
            }
        }
    }

    @Test
    public void settingsPushUpdateCacheAndPages() throws Exception {
        StubBackend.signInSeedUser(app);
        File cached = new File(app.getCacheDir(), "banner.png");
        // Writes 2048 zero bytes into the cache dir, so the cache size shown is not 0B until the
        // delete.
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton push = settings.findViewById(R.id.message_push_on);
        // Waits up to ten seconds for the push toggle to become checked as the user's setting
        // loads.
        StubBackend.idleUntil(push::isChecked);
        push.performClick();
        // Each click flips the user's isPush on the server, first to 0 and then back to 1.
        StubBackend.idleUntil(() -> Screens.user("13800000001").getInt("isPush") == 0);
        push.performClick();
        StubBackend.idleUntil(() -> Screens.user("13800000001").getInt("isPush") == 1);

        assertNotEquals("0B", text(settings, R.id.current_cache));
        settings.findViewById(R.id.delete_cache).performClick();
        assertEquals("0B", text(settings, R.id.current_cache));
        assertFalse(cached.exists());

        int[] rows = {R.id.service_term, R.id.privacy_user, R.id.help_center};
        String[] titles = {"服务条款", "安全协议与隐私政策", "帮助中心"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            WebViewActivity page = open(started(settings, WebViewActivity.class), WebViewActivity.class);
            String url = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
            // The URL the WebView last loaded is fetched again, and the page must carry the row's
            // title as its h1; the URL serves as the failure message.
            assertTrue(url, new String(Screens.fetch(url), "UTF-8").contains("<h1>" + titles[i] + "</h1>"));
        }
        settings.findViewById(R.id.about_us).performClick();
        assertEquals("关于我们", text(open(started(settings, AboutActivity.class), AboutActivity.class), R.id.title));

        settings.findViewById(R.id.check_update).performClick();
        StubBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 71", shadowOf(update).getTitle().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button starts DownloadServices; the test takes that intent from
        // the app and creates and starts the service by hand.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadServices.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloadServices.class, download).create().startCommand(0, 1);
        File apk = new File(AppHelper.getDownloadsPath(), "bus-consumer-4.0.0.apk");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean progressShown = false;
        // Loops for up to 200 rounds of 50 ms, about ten seconds, until the APK exists and a
        // notification has been seen. Tasks run one at a time and the notification count is read
        // after each, so a progress notification that a later task in the same batch removes still
        // counts.
        for (int i = 0; i < 200 && !(apk.exists() && progressShown); i++) {
            Thread.sleep(50);
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                progressShown |= shadowOf(notifications).size() > 0;
            }
        }
        assertTrue("a progress notification while downloading", progressShown);
        // The saved APK must match, byte for byte, a fresh fetch of the download URL the intent
        // carried.
        assertArrayEquals(Screens.fetch(download.getStringExtra("downLoadUrl")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void feedbackIsLimitedTo140CharactersAndStoredByTheServer() throws Exception {
        StubBackend.signInSeedUser(app);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.suggest_feedback).performClick();
        FeedBackActivity feedback = open(started(settings, FeedBackActivity.class), FeedBackActivity.class);
        feedback.findViewById(R.id.commit).performClick();
        // A commit with an empty field is refused with a toast.
        assertEquals("请输入反馈内容（140字以内）", ShadowToast.getTextOfLatestToast());
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            // Each sentence is 11 characters, so 15 of them make 165, more than the field accepts.
            longText.append("早班车能否提前十分钟？");
        }
        type(feedback, R.id.content, longText.toString());
        assertEquals(140, Screens.field(feedback, R.id.content).length());
        // The counter shows the characters left: 140 typed leaves 0.
        assertEquals("0", text(feedback, R.id.count));
        type(feedback, R.id.content, "早班车能否提前十分钟？");
        feedback.findViewById(R.id.commit).performClick();
        StubBackend.idleUntil(feedback::isFinishing);
        JSONArray stored = StubBackend.start().data().getJSONArray("feedbacks");
        // The newest feedback is the last entry in the server's list, and it is stored under the
        // seed user's id.
        JSONObject last = stored.getJSONObject(stored.length() - 1);
        assertEquals("早班车能否提前十分钟？", last.getString("content"));
        assertEquals("1001", last.getString("userId"));
    }

    @Test
    public void messagesPageDeleteAndTheNewMessageBadge() throws Exception {
        StubBackend.signInSeedUser(app);
        JSONArray all = StubBackend.start().data().getJSONArray("pushMessages");
        // Counts the messages the seed user sees: system messages (type 1) for everyone, plus
        // those addressed to 1001. newest is the highest id among them.
        int visible = 0;
        int newest = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.getInt("type") == 1 || "1001".equals(m.optString("userId"))) {
                visible++;
                newest = Math.max(newest, m.getInt("pushMassageId"));
            }
        }
        // Pages hold ten rows. With 23 visible messages, the first page shows 10 and two pages
        // show 20; with 7, both show 7.
        int firstPage = Math.min(10, visible);
        int twoPages = Math.min(20, visible);
        ActivityController<ConsumerResideActivity> home = Screens.mineTab();
        ConsumerResideActivity main = home.get();
        StubBackend.idleUntil(() -> main.findViewById(R.id.update_num).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.update_remind).getVisibility() == View.VISIBLE);
        // Once the badge is up, last_remind_id holds the newest visible id.
        assertEquals(newest, SharedPrefsUtils.getInt2(app, "last_remind_id", 0));

        main.findViewById(R.id.my_message).performClick();
        InfoCenterNewActivity messages = open(started(main, InfoCenterNewActivity.class), InfoCenterNewActivity.class);
        RYListView list = messages.findViewById(R.id.my_info_line);
        // The list wraps InfoListAdapter in a HeaderViewListAdapter. Its last item is the footer,
        // and clicking that footer loads the next page.
        HeaderViewListAdapter footed = (HeaderViewListAdapter) list.getAdapter();
        InfoListAdapter rows = (InfoListAdapter) footed.getWrappedAdapter();
        StubBackend.idleUntil(() -> rows.getCount() == firstPage);
        footed.getView(footed.getCount() - 1, null, list).performClick();
        StubBackend.idleUntil(() -> rows.getCount() == twoPages);
        // Pulling down reloads from the start, so only the first page is left.
        pullDown(list);
        StubBackend.idleUntil(() -> rows.getCount() == firstPage);

        int system = 0;
        int own = 0;
        // Finds the first system row and the first own row. The first page must contain both, or
        // these loops run past it.
        while (rows.getPushMessage(system).getType() != 1) {
            system++;
        }
        while (rows.getPushMessage(own).getType() == 1) {
            own++;
        }
        int deleted = rows.getPushMessage(own).getMessageId();
        // List positions count one row before the data, hence the +1 on each index.
        list.getOnItemLongClickListener().onItemLongClick(list, null, system + 1, 0);
        assertEquals("系统消息不可以删除哦", ShadowToast.getTextOfLatestToast());
        list.getOnItemLongClickListener().onItemLongClick(list, null, own + 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        StubBackend.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(firstPage - 1, rows.getCount());
        // all is the server's own array, which the test writes to below, so the deleted id must be
        // gone from it.
        for (int i = 0; i < all.length(); i++) {
            assertNotEquals(deleted, all.getJSONObject(i).getInt("pushMassageId"));
        }

        Screens.comeBack(home);
        // Once the messages have been viewed, returning to the tab hides the badge.
        StubBackend.idleUntil(() -> main.findViewById(R.id.update_num).getVisibility() == View.GONE);
        for (int i = 0; i < 20; i++) { // the message query of this resume answers before the next one
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Adds a new own message straight to the server's data, with an id above every existing
        // one.
        all.put(new JSONObject().put("pushMassageId", newest + 100).put("pushTitle", "班次调整")
                .put("pushMassage", "明早 7:30 班次改为 7:20 发车。").put("createTime", "2024-04-20 18:00:00")
                .put("type", 2).put("userId", "1001"));
        Screens.comeBack(home);
        StubBackend.idleUntil(() -> main.findViewById(R.id.update_num).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.update_remind).getVisibility() == View.VISIBLE);
        // The next resume shows the badge again and moves last_remind_id up to the new id.
        assertEquals(newest + 100, SharedPrefsUtils.getInt2(app, "last_remind_id", 0));
    }

    /** A finger dragging the list down from its top and letting go. */
    private static void pullDown(ListView list) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; the finger
        // goes from y 0 to y 400 within 100 ms.
        long t = android.os.SystemClock.uptimeMillis();
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 0, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, 400, 0));
    }
}

/*
 * Robolectric tests that drive the app's handling of pushed messages and its server-address screen
 * against the in-process StubBackend. push() delivers a JSON message through PushManager, waits
 * until the shadowed NotificationManager holds a new notification, and returns it so the test can
 * read its content intent. The first test runs three message types in order on one signed-in
 * session, with type 3 last because it ends that session. The second test changes the static
 * BusApi.BASE_URL and puts it back in a finally block, so later tests still reach the stub server.
 */
package com.galmetra.bus.consumer.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.server.NotificationClickReceiver;
import com.galmetra.bus.consumer.test.ChangeApiActivity;
import com.galmetra.bus.consumer.ui.center.InfoCenterNewActivity;
import com.galmetra.bus.consumer.ui.line.LineTicketActivity;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.ui.login.RobLoginDialogActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.igexin.sdk.PushManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Pushed messages through the Getui stand-in, and the server address screen. */
@RunWith(RobolectricTestRunner.class)
public class PushAndServerTest {

    /**
     * The application context shared by every test in the class and passed to the preference
     * helpers.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test, so the stub server and its flag already apply when each activity
     * is built.
     */
    @BeforeClass
    public static void server() {
        StubBackend.start();
        StubBackend.stopBanners = true;
    }

    /**
     * Posts a message of the given type and returns the first notification that appeared after it;
     * the caller inspects its intent.
     */
    private Notification push(int type) throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Snapshot taken before delivery, so a notification left by an earlier push is not taken
        // for this one.
        final List<Notification> before = shadowOf(manager).getAllNotifications();
        // deliverMessage must report that it accepted the JSON, or the wait below would have
        // nothing to wait for.
        assertTrue(PushManager.getInstance().deliverMessage(new JSONObject().put("title", "巴士提醒")
                .put("text", "消息" + type).put("type", type).toString()));
        StubBackend.idleUntil(() -> shadowOf(manager).size() > before.size());
        List<Notification> now = shadowOf(manager).getAllNotifications();
        // Leaves only what this push added; index 0 is then the new notification.
        now.removeAll(before);
        return now.get(0);
    }

    @Test
    public void pushesOpenTodaysTicketsOrTheMessageCentreRaiseTheBadgeAndType3LogsOut() throws Exception {
        StubBackend.signInSeedUser(app);
        // A remind id of 12 marks the user's existing messages as read, so only the id-90 message
        // added below counts as new.
        SharedPrefsUtils.put(app, "last_remind_id", 12); // all the user's messages were read
        SharedPrefsUtils.put(app, "usr_privacy_msg", "1");
        // The main screen stays alive for the whole test; its badge and its started activities are
        // checked after each push.
        ActivityController<ConsumerResideActivity> home = Robolectric.buildActivity(ConsumerResideActivity.class).setup();
        final View badge = home.get().findViewById(R.id.update_remind);

        // The server keeps the message it pushes; the main screen's badge follows on its next resume.
        JSONArray messages = StubBackend.start().data().getJSONArray("pushMessages");
        // The message the server keeps gets id 90, above the stored 12, so on the next resume the
        // badge shows and the stored id becomes 90.
        messages.put(new JSONObject().put("pushMassageId", 90).put("pushTitle", "巴士提醒").put("pushMassage", "消息2")
                .put("createTime", "2026-01-05 08:00:00").put("type", 2).put("userId", "1001"));
        try {
            Notification message = push(2);
            assertEquals("巴士提醒", message.extras.getString(Notification.EXTRA_TITLE));
            Intent centre = shadowOf(message.contentIntent).getSavedIntent();
            assertEquals(InfoCenterNewActivity.class.getName(), centre.getComponent().getClassName());
            assertEquals("1", centre.getStringExtra("pushInfo"));
            // Pausing and then resuming triggers the badge refresh that the wait below depends on.
            home.pause().resume();
            StubBackend.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
            assertEquals(90, SharedPrefsUtils.get(app, "last_remind_id", 0));
        } finally {
            // Drops the appended entry even if an assertion fails, so the shared stub data is as
            // it was before; this needs nothing else appended meanwhile.
            messages.remove(messages.length() - 1);
        }

        // Type 4: tapping it shows today's tickets.
        Intent tap = shadowOf(push(4).contentIntent).getSavedIntent();
        assertEquals(NotificationClickReceiver.class.getName(), tap.getComponent().getClassName());
        new NotificationClickReceiver().onReceive(app, tap);
        // The ticket screen starts asynchronously, so the test waits until the main screen has
        // queued it.
        StubBackend.idleUntil(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        Intent tickets = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LineTicketActivity.class.getName(), tickets.getComponent().getClassName());
        // The ticket list passed along must be a non-empty JSON array for the signed-in seed user.
        assertTrue(new JSONArray(tickets.getStringExtra("monthTicketInfo")).length() > 0);

        // Type 3: signed in elsewhere, so this device is logged out and asked to log in again.
        PushManager.getInstance().deliverMessage("{\"title\":\"下线通知\",\"text\":\"账号在其他设备登录\",\"type\":3}");
        StubBackend.idleUntil(() -> !UserProfile.getInstance().isLogin());
        // The re-login dialog is started from the application context, not from the main screen.
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RobLoginDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // Built with the started intent so the dialog receives the same extras the app sent.
        Activity rob = Robolectric.buildActivity(RobLoginDialogActivity.class, dialog).setup().get();
        rob.findViewById(R.id.done).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(rob).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServerAddressScreenSetsTheAddressAndRefusesAnEmptyOne() {
        // The address before the test, used to check that a refused commit leaves it alone and to
        // restore it afterwards.
        String stand_in = BusApi.BASE_URL;
        // Each change is read back at once and undone before anything runs: no request goes out.
        try {
            Activity screen = Robolectric.buildActivity(ChangeApiActivity.class).setup().get();
            // Committing with the field empty must show the toast, keep the screen open and keep
            // the address unchanged.
            screen.findViewById(R.id.btnCommit).performClick();
            assertEquals("请输入ip地址", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            assertEquals(stand_in, BusApi.BASE_URL);
            ((EditText) screen.findViewById(R.id.et)).setText("http://127.0.0.1:18080");
            screen.findViewById(R.id.btnCommit).performClick();
            assertEquals("http://127.0.0.1:18080", BusApi.BASE_URL);
            assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
            // A successful commit closes the screen.
            assertTrue(screen.isFinishing());

            // Each preset button is tried on a fresh screen, since the last commit closed the
            // previous one.
            int[] presets = {R.id.btnOfficial, R.id.btn30};
            for (int preset : presets) {
                // Resetting first means the inequality below shows the preset button itself set
                // the address.
                BusApi.BASE_URL = stand_in;
                screen = Robolectric.buildActivity(ChangeApiActivity.class).setup().get();
                screen.findViewById(preset).performClick();
                assertFalse(stand_in.equals(BusApi.BASE_URL));
                assertTrue(BusApi.BASE_URL.startsWith("http://"));
                assertTrue(screen.isFinishing());
            }
        } finally {
            // Restores the address so later tests send their requests to the stub server.
            BusApi.BASE_URL = stand_in;
        }
    }
}

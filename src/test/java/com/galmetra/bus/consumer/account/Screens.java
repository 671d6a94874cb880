package com.galmetra.bus.consumer.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.widget.MyAdGallery;
import com.galmetra.bus.consumer.widget.ClearContentEditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the account tests do on screen, and what they read back from the stand-in server. */
final class Screens {

    private Screens() {
    }

    static EditText field(Activity screen, int id) {
        View v = screen.findViewById(id);
        return (EditText) (v instanceof ClearContentEditText ? ((ClearContentEditText) v).getEditText() : v);
    }

    static void type(Activity screen, int id, String text) {
        field(screen, id).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The intent that started a screen of this type, once caller (or the app) has started one. */
    static Intent started(Activity caller, Class<? extends Activity> type) throws Exception {
        final Intent[] found = new Intent[1];
        StubBackend.idleUntil(() -> {
            for (Intent i = shadowOf(caller).getNextStartedActivity(); i != null; i = shadowOf(caller).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Builds and shows the screen an intent names, as Android would. */
    static <T extends Activity> T open(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The main screen, on the "mine" tab. Robolectric's clock stands still between idles, so a
     * scroll of the banner carousel would never end: its autoplay is paused, as a touch pauses it.
     */
    static ActivityController<ConsumerResideActivity> mineTab() {
        ActivityController<ConsumerResideActivity> home = Robolectric.buildActivity(ConsumerResideActivity.class).setup();
        ((MyAdGallery) home.get().findViewById(R.id.adgallery)).stopTimer();
        home.get().findViewById(R.id.id_tab_bottom_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Leaves the main screen and comes back to it (the personal centre reloads). */
    static void comeBack(ActivityController<ConsumerResideActivity> home) {
        home.pause().resume();
        ((MyAdGallery) home.get().findViewById(R.id.adgallery)).stopTimer();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen. */
    static void logIn(String phone, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, phone);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login).performClick();
        StubBackend.idleUntil(login::isFinishing);
    }

    /** The server's record of a user. */
    static JSONObject user(String loginName) throws Exception {
        JSONArray users = StubBackend.start().data().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("loginName").equals(loginName)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Waits for the stand-in to "send" an SMS code (type 0 register, 1 find password) and returns it. */
    static String smsCode(String phone, int type) throws Exception {
        final String[] code = new String[1];
        StubBackend.idleUntil(() -> {
            JSONArray outbox = StubBackend.start().data().getJSONArray("smsOutbox");
            for (int i = 0; i < outbox.length(); i++) {
                JSONObject sms = outbox.getJSONObject(i);
                if (sms.getString("phone").equals(phone) && sms.getInt("type") == type && !sms.getBoolean("used")) {
                    code[0] = sms.getString("code");
                }
            }
            return code[0] != null;
        });
        assertNotNull(code[0]);
        return code[0];
    }

    /** The bytes the stand-in serves at this address. */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}

/*
 * Drives the account screens end to end under Robolectric against the shared StubBackend, then
 * checks both what the screens show and the server's JSON record of the user. Each step clicks a
 * row on the caller, takes the intent that click started with Screens.started, builds that
 * activity from it with Screens.open, and lets StubBackend.idleUntil run the app and server until
 * the expected text or finish appears. The profile test writes every field, logs in again and
 * reads each one back from the server. The password test covers a rejected and an accepted change,
 * the avatar upload and log-out. The token test follows the app from a token the server rejects
 * back to the login screen. The @Before resets UserProfile, so every test starts logged out and
 * logs in on its own.
 */
package com.galmetra.bus.consumer.account;

import static com.galmetra.bus.consumer.account.Screens.field;
import static com.galmetra.bus.consumer.account.Screens.open;
import static com.galmetra.bus.consumer.account.Screens.started;
import static com.galmetra.bus.consumer.account.Screens.text;
import static com.galmetra.bus.consumer.account.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.galmetra.bus.common.widget.ClipImageActivity;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.timePickerDialog.WheelView;
import com.galmetra.bus.consumer.ui.center.InfoCenterNewActivity;
import com.galmetra.bus.consumer.ui.center.ModifyPasswordActivity;
import com.galmetra.bus.consumer.ui.center.ModifyUserNameActivity;
import com.galmetra.bus.consumer.ui.center.UserAddressActivity;
import com.galmetra.bus.consumer.ui.center.UserInfoActivity;
import com.galmetra.bus.consumer.ui.center.UserSexActivity;
import com.galmetra.bus.consumer.ui.line.LineMapSearchActivity;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The profile screens, and the expired-token path. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The server is started once for the class and keeps its data across tests, so each test works
     * on a different account (…0003, …0004 and the seed user) and none sees another's edits.
     */
    @BeforeClass
    public static void server() {
        StubBackend.start();
    }

    @Before
    public void loggedOut() {
        // Resetting with a null activity clears the cached login before each test, so a session
        // left by an earlier test cannot stand in for this test's own login.
        UserProfile.getInstance().reset(null);
    }

    @Test
    public void profileChangesAreSavedByTheServerAndShownAgain() throws Exception {
        Screens.logIn("13800000003", "123456");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The phone is shown masked, keeping the first three and the last four digits: 13800000003
        // becomes 138****0003.
        assertEquals("138****0003", text(info, R.id.phone));

        info.findViewById(R.id.username_layout).performClick();
        ModifyUserNameActivity name = open(started(info, ModifyUserNameActivity.class), ModifyUserNameActivity.class);
        // The name field is prefilled with the name the server already holds for this account,
        // which shows the edit screen read it before the change.
        assertEquals("资料测试", field(name, R.id.username).getText().toString());
        type(name, R.id.username, "周末乘客");
        name.findViewById(R.id.sure).performClick();
        // Only the info screen refreshing to the new name shows that the save went to the server
        // and came back; the edit screen finishing alone would not prove it.
        StubBackend.idleUntil(() -> "周末乘客".equals(text(info, R.id.userName)));

        info.findViewById(R.id.sex_layout).performClick();
        UserSexActivity sex = open(started(info, UserSexActivity.class), UserSexActivity.class);
        sex.findViewById(R.id.female_layout).performClick();
        sex.findViewById(R.id.commit).performClick();
        // Choosing female is stored on the server as userSex 2, which the record check further
        // down confirms.
        StubBackend.idleUntil(() -> "美女".equals(text(info, R.id.userSex)));

        info.findViewById(R.id.birth_layout).performClick();
        // The birthday picker is an AlertDialog rather than an activity, so it is taken from
        // Robolectric's latest alert dialog instead of a started intent.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentValue(1992);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentValue(8);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentValue(15);
        // The wheels are set to year 1992, month 8 and day 15. Confirming sends the date, which
        // the screen shows zero-padded as 1992-08-15.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubBackend.idleUntil(() -> "1992-08-15".equals(text(info, R.id.birthTime)));

        info.findViewById(R.id.moreInfo_layout).performClick();
        UserAddressActivity address = open(started(info, UserAddressActivity.class), UserAddressActivity.class);
        address.findViewById(R.id.home_layout).performClick();
        // The place is handed back as if LineMapSearchActivity had returned it to the request
        // started for the home row. The place helper fills in the name, latitude, longitude and
        // keyword extras.
        shadowOf(address).receiveResult(started(address, LineMapSearchActivity.class), 65, place("新街口", "32.04", "118.78"));
        address.findViewById(R.id.company_layout).performClick();
        shadowOf(address).receiveResult(started(address, LineMapSearchActivity.class), 65, place("软件大道", "31.99", "118.77"));
        address.findViewById(R.id.commit).performClick();
        // The address screen finishing is the sign that the commit reached the server, so the
        // server record can be read next.
        StubBackend.idleUntil(address::isFinishing);

        JSONObject user = Screens.user("13800000003");
        assertEquals("周末乘客", user.getString("userName"));
        assertEquals(2, user.getInt("userSex"));
        assertEquals("1992-08-15", user.getString("birthday"));
        assertEquals("新街口", user.getString("homeAddress"));
        // The latitude and longitude extras are joined with a comma: "32.04" and "118.78" become
        // "32.04,118.78".
        assertEquals("32.04,118.78", user.getString("homeLatLon"));
        assertEquals("软件大道", user.getString("workAddress"));
        assertEquals("35", UserProfile.getInstance().getScore());

        // A new login reads everything back from the server.
        UserProfile.getInstance().reset(info);
        // Logging in again after the reset makes the screens below fill from the server's data
        // rather than from what the first login cached.
        Screens.logIn("13800000003", "123456");
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("周末乘客", text(again, R.id.userName));
        assertEquals("美女", text(again, R.id.userSex));
        assertEquals("1992-08-15", text(again, R.id.birthTime));
        again.findViewById(R.id.birth_layout).performClick();
        // With a saved birthday the birth row still opens the picker.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        again.findViewById(R.id.moreInfo_layout).performClick();
        UserAddressActivity addressAgain = open(started(again, UserAddressActivity.class), UserAddressActivity.class);
        assertEquals("新街口", text(addressAgain, R.id.home_address));
        assertEquals("软件大道", text(addressAgain, R.id.company_address));
    }

    @Test
    public void passwordAvatarAndLogOut() throws Exception {
        Screens.logIn("13800000004", "123456");
        // The application context supplies the cache directory for the picked image and the
        // preferences checked after log-out.
        Context app = RuntimeEnvironment.getApplication();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        info.findViewById(R.id.change_password_layout).performClick();
        ModifyPasswordActivity password = open(started(info, ModifyPasswordActivity.class), ModifyPasswordActivity.class);
        type(password, R.id.current_password, "000000");
        type(password, R.id.new_password, "654321");
        type(password, R.id.repeat_password, "654321");
        password.findViewById(R.id.modify).performClick();
        // A wrong current password is refused with a toast and nothing is stored. The same screen
        // is then retried with the right one.
        StubBackend.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(password, R.id.current_password, "123456");
        password.findViewById(R.id.modify).performClick();
        StubBackend.idleUntil(password::isFinishing);
        // The server keeps the password as an MD5 hash, so the check compares it with
        // AppHelper.md5 of the new password.
        assertEquals(AppHelper.md5("654321"), Screens.user("13800000004").getString("password"));

        File picked = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        // A blank 300×200 PNG is written as the picture the gallery will return.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // External storage is reported as mounted before the avatar flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.findViewById(R.id.user_info_image).performClick();
        info.findViewById(R.id.picture).performClick();
        Intent gallery = shadowOf(info).getNextStartedActivity();
        // The avatar menu may start other intents first, so they are skipped until the one with
        // ACTION_GET_CONTENT, which is the gallery request.
        while (!Intent.ACTION_GET_CONTENT.equals(gallery.getAction())) {
            gallery = shadowOf(info).getNextStartedActivity();
        }
        // The gallery answers OK with the PNG's file URI, which leads the info screen to start
        // ClipImageActivity.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent toClip = started(info, ClipImageActivity.class);
        ClipImageActivity clip = open(toClip, ClipImageActivity.class);
        clip.findViewById(R.id.done).performClick();
        Intent clipped = shadowOf(clip).getResultIntent();
        // The clip screen's result code and intent are passed back on the request that started it.
        // That intent carries the clipped file's path used below.
        shadowOf(info).receiveResult(toClip, shadowOf(clip).getResultCode(), clipped);
        // The upload is done once the server's headImage field is no longer empty.
        StubBackend.idleUntil(() -> !Screens.user("13800000004").getString("headImage").isEmpty());
        // The served address is BASE_URL, a slash and the stored headImage path.
        String url = BusApi.BASE_URL + "/" + Screens.user("13800000004").getString("headImage");
        StubBackend.idleUntil(() -> url.equals(UserProfile.getInstance().getHeadUrl()));
        // The bytes served at that address must equal the clipped file the app uploaded.
        assertArrayEquals(Files.readAllBytes(new File(clipped.getStringExtra("filePath")).toPath()), Screens.fetch(url));

        // The token is read before log-out clears it, so the server can be checked for it
        // afterwards.
        String token = UserProfile.getInstance().getAccessToken();
        info.findViewById(R.id.out_login).performClick();
        // Log-out asks for confirmation in a dialog, and only its confirm button logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // StubBackend.start() is used here to reach the running server. The wait ends when the
        // server no longer maps the old token to a user.
        StubBackend.idleUntil(() -> StubBackend.start().userByToken(token) == null);
        assertTrue(info.isFinishing());
        assertFalse(UserProfile.getInstance().isLogin());
        // The stored accessToken preference is emptied, so a restart would not log back in.
        assertEquals("", SharedPrefsUtils.getString2(app, "accessToken", ""));
    }

    @Test
    public void anExpiredTokenLeadsBackToLogin() throws Exception {
        // The seed user is signed in, then its token is replaced by one the server does not know.
        StubBackend.signInSeedUser(RuntimeEnvironment.getApplication());
        UserProfile.getInstance().setAccessToken("token-ended-elsewhere");
        // Opening the message centre makes the app's first request with the unknown token.
        InfoCenterNewActivity messages = Robolectric.buildActivity(InfoCenterNewActivity.class).setup().get();
        // The app reacts to the rejected token by logging out. The toast and the LoginActivity
        // start are checked once that has happened.
        StubBackend.idleUntil(() -> !UserProfile.getInstance().isLogin());
        assertEquals("token失效，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertNotNull(started(messages, LoginActivity.class));
    }

    /**
     * Builds the result a place picker returns: the name, latitude and longitude as strings, with
     * the name repeated as the keyword.
     */
    private static Intent place(String name, String latitude, String longitude) {
        return new Intent().putExtra("placeName", name).putExtra("latitude", latitude)
                .putExtra("longitude", longitude).putExtra("keyword", name);
    }
}

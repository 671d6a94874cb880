/*
 * The tests log in, register and recover a password against the server StubBackend starts, each
 * from the logged-out UserProfile the @Before reset leaves. After each server round trip they wait
 * with StubBackend.idleUntil for a toast or for the screen to finish. They then compare what the
 * app shows or stores with the user records the server holds, read through Screens.user. The
 * register and recovery tests type the code from Screens.smsCode and the image code CaptchaHelper
 * holds, so both checks can pass.
 */
package com.galmetra.bus.consumer.account;

import static com.galmetra.bus.consumer.account.Screens.open;
import static com.galmetra.bus.consumer.account.Screens.started;
import static com.galmetra.bus.consumer.account.Screens.text;
import static com.galmetra.bus.consumer.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.StubBackend;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.ui.enterpriseBus.EnterpriseDesignActivity;
import com.galmetra.bus.consumer.ui.login.FindBackPasswordActivity;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.ui.login.RegisiterActivity;
import com.galmetra.bus.consumer.ui.mainMenu.ConsumerResideActivity;
import com.galmetra.bus.consumer.ui.mySheet.UserDesignActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.CaptchaHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, find back the password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void server() {
        StubBackend.start();
    }

    @Before
    public void loggedOut() {
        UserProfile.getInstance().reset(null);
    }

    @Test
    public void logInFromPersonalCentreShowsTheUser() throws Exception {
        ActivityController<ConsumerResideActivity> home = Screens.mineTab();
        ConsumerResideActivity main = home.get();
        // While logged out, the name field shows its placeholder text.
        assertEquals("未登录", text(main, R.id.userName));

        main.findViewById(R.id.user_info).performClick();
        LoginActivity login = open(started(main, LoginActivity.class), LoginActivity.class);
        type(login, R.id.login_username, "13800000001");
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login).performClick();
        // The login screen finishes once the server accepts the password.
        StubBackend.idleUntil(login::isFinishing);

        // The centre is read after comeBack(home), so it reflects the login.
        Screens.comeBack(home);
        JSONObject user = Screens.user("13800000001");
        assertEquals(user.getString("userName"), text(main, R.id.userName));
        // The phone number is masked: its first three and last four digits stay, and the middle
        // four become asterisks.
        assertEquals("138****0001", text(main, R.id.login_info));
        assertEquals(user.getString("integral"), text(main, R.id.integral));
        assertEquals(user.getString("accessToken"), UserProfile.getInstance().getAccessToken());
    }

    @Test
    public void loginRefusesEmptyFieldsBeforeCallingAndShowsTheServersRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_username, "13800000001");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull("no request, so no progress dialog", ShadowDialog.getLatestDialog());

        type(login, R.id.login_password, "654321");
        login.findViewById(R.id.login).performClick();
        // The server refuses the wrong password and its message appears as a toast; the screen
        // stays open and nobody is logged in.
        StubBackend.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(UserProfile.getInstance().isLogin());
    }

    @Test
    public void registerWithTheSmsCodeLogsTheNewUserIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regisiter_btn).performClick();
        Intent toRegister = started(login, RegisiterActivity.class);
        RegisiterActivity register = open(toRegister, RegisiterActivity.class);
        type(register, R.id.login_username_clear, "13912345678");
        register.findViewById(R.id.get_verification_code).performClick();
        // The SMS code is taken through Screens.smsCode rather than read from the screen.
        type(register, R.id.verification_code_clear, Screens.smsCode("13912345678", 0));
        type(register, R.id.new_password_clear, "abc123");
        type(register, R.id.input_new_password_again_clear, "abc123");
        // The image code typed is the one CaptchaHelper currently holds, so the captcha check
        // passes.
        type(register, R.id.image_text_code, CaptchaHelper.getInstance().getCode());
        register.findViewById(R.id.register).performClick();
        StubBackend.idleUntil(register::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        JSONObject user = Screens.user("13912345678");
        // The server stores the password as AppHelper.md5 of what was typed.
        assertEquals(AppHelper.md5("abc123"), user.getString("password"));
        assertTrue(UserProfile.getInstance().isLogin());
        assertEquals(user.getString("accessToken"), UserProfile.getInstance().getAccessToken());
        // Delivering RESULT_OK back to the login screen makes it finish too.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        // The new account has no company and no designs of someone else's.
        EnterpriseDesignActivity company = Robolectric.buildActivity(EnterpriseDesignActivity.class).setup().get();
        // Both screens are checked once their data_load view is GONE.
        StubBackend.idleUntil(() -> company.findViewById(R.id.data_load).getVisibility() == View.GONE);
        assertEquals("企业专属定制", text(company, R.id.title));
        UserDesignActivity designs = Robolectric.buildActivity(UserDesignActivity.class).setup().get();
        StubBackend.idleUntil(() -> designs.findViewById(R.id.data_load).getVisibility() == View.GONE);
        // The new user has no designs, so the empty view shows.
        assertEquals(View.VISIBLE, designs.findViewById(R.id.list_empty_design).getVisibility());
    }

    @Test
    public void findBackPasswordChecksTheSmsCodeThenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, "13800000002");
        login.findViewById(R.id.login_back_pwd_btn).performClick();
        FindBackPasswordActivity find = open(started(login, FindBackPasswordActivity.class), FindBackPasswordActivity.class);
        // The number typed on the login screen is carried over to the recovery screen.
        assertEquals("13800000002", Screens.field(find, R.id.login_username_clear).getText().toString());
        find.findViewById(R.id.get_verification_code).performClick();
        String code = Screens.smsCode("13800000002", 1);
        // Appending a digit makes the code wrong, and the server's refusal appears as a toast.
        type(find, R.id.verification_code_clear, code + "0");
        type(find, R.id.new_password_clear, "newpass1");
        type(find, R.id.input_new_password_again_clear, "newpass1");
        type(find, R.id.image_text_code, CaptchaHelper.getInstance().getCode());
        find.findViewById(R.id.register).performClick();
        StubBackend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(find, R.id.verification_code_clear, code);
        find.findViewById(R.id.register).performClick();
        // With the right code, the screen finishes with RESULT_OK, the server holds the new
        // password's md5 and the profile is logged in under that number.
        StubBackend.idleUntil(find::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        assertEquals(AppHelper.md5("newpass1"), Screens.user("13800000002").getString("password"));
        assertEquals("13800000002", UserProfile.getInstance().getLoginName());
    }
}

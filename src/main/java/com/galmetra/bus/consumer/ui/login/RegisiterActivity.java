/*
 * Runs the sign-up screen. The user enters a phone number, an SMS code, a password twice and the
 * text of a captcha image drawn on the device. The captcha is checked locally first, then
 * validateInput, then the passwords are MD5-hashed and sent with BusApi.register. Every network
 * callback becomes a Message for the single handler, keyed by what: 0 is the register reply, 3 the
 * login reply, 4 the SMS-code reply, -1 any failure, and 1 and 2 are countdown ticks. A successful
 * register triggers autoLogin, whose reply fills SharedPrefsUtils and UserProfile before the
 * screen finishes with RESULT_OK.
 */
package com.galmetra.bus.consumer.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.common.WebViewActivity;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.UserInfo;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.center.UserInfoActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.CaptchaHelper;
import com.galmetra.bus.consumer.util.DeviceInfo;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.ClearContentEditText;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisiterActivity extends BusgeBusBaseActivity {
    private Context context;
    private AQuery aQuery;

    private SweetAlertDialog loadingDialog;

    /**
     * Milliseconds left before another SMS code can be requested. Case 4 resets it to 60000 after
     * each successful send, and each case 1 tick subtracts 1000.
     */
    private long countdownMillis = 60 * 1000;

    private ClearContentEditText phoneClearInput;
    private ClearContentEditText verificationCodeInput;
    private ClearContentEditText newPasswordInput;
    private ClearContentEditText confirmPasswordInput;
    /**
     * Its text is compared, lowercased, against imageCode when Register is clicked.
     */
    private ClearContentEditText imageCodeInput;//图文认证码

    private EditText phoneInput;
    private EditText verificationCodeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private EditText imageCodeEdit;

    private TextView changeCodeView; //换一张图片
    private ImageView codeImageView; //图片
    private TextView agreementView;//同意协议

    /**
     * When false, clicks on the get-code button do nothing. Only countdownRunnable changes it:
     * false while the countdown is above zero, true again once it reaches zero.
     */
    private boolean codeRequestEnabled = true;

    /**
     * Lowercased text of the captcha currently shown. Each refreshImageCode call replaces it, so
     * the check in the Register click ignores case: typing "AbC" matches a captcha read as "abc".
     */
    private String imageCode;

    /**
     * Creates a single loadingDialog titled for registering and reuses it for the SMS-code request
     * and the automatic login too. initViews runs before bindClickListeners, so the input fields
     * and the first captcha exist before any click can read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regisiter_find_password);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        aQuery = new AQuery(this);
        loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText(getString(R.string.is_registering));
        initViews();
        bindClickListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        changeCodeView = (TextView) findViewById(R.id.change);
        agreementView = (TextView) findViewById(R.id.tvAgreement);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注册协议页面
                Intent intent = new Intent(context, WebViewActivity.class);
                // The terms page address is BusApi.BASE_URL plus a fixed path, passed with a title
                // under the extras keys used here.
                intent.putExtra("web_url", BusApi.BASE_URL + "/buscome/jsp/service_term");
                intent.putExtra("web_activity_title", getString(R.string.service_terms));
                startActivity(intent);
            }
        });
        codeImageView = (ImageView) findViewById(R.id.ivShowCode);
        imageCodeInput = (ClearContentEditText) findViewById(R.id.image_text_code);
        imageCodeInput.bindFocusListener();
        imageCodeEdit = imageCodeInput.getEditText();
        ClearContentEditText.styleEditText(context, imageCodeEdit, context.getString(R.string.input_code), InputType.TYPE_CLASS_TEXT);
        // Draws the first captcha now so imageCode is set before the first Register click; until
        // then the comparison against it could not succeed.
        refreshImageCode();
        changeCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshImageCode();
            }
        });

        aQuery.id(R.id.title).text("注册");
        phoneClearInput = (ClearContentEditText) findViewById(R.id.login_username_clear);
        phoneClearInput.bindFocusListener();
        phoneInput = phoneClearInput.getEditText();
        ClearContentEditText.styleEditText(context, phoneInput, context.getString(R.string.input_phone), InputType.TYPE_CLASS_NUMBER);
        verificationCodeInput = (ClearContentEditText) findViewById(R.id.verification_code_clear);
        verificationCodeInput.bindFocusListener();
        verificationCodeEdit = verificationCodeInput.getEditText();
        ClearContentEditText.styleEditText(context, verificationCodeEdit, context.getString(R.string.input_verification), InputType.TYPE_CLASS_TEXT);
        newPasswordInput = (ClearContentEditText) findViewById(R.id.new_password_clear);
        newPasswordInput.bindFocusListener();
        passwordEdit = newPasswordInput.getEditText();
        ClearContentEditText.styleEditText(context, passwordEdit, context.getString(R.string.setting_passqord), InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The transformation method masks the typed characters in both password fields, whatever
        // input type styleEditText set.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordInput = (ClearContentEditText) findViewById(R.id.input_new_password_again_clear);
        confirmPasswordInput.bindFocusListener();
        confirmPasswordEdit = confirmPasswordInput.getEditText();
        ClearContentEditText.styleEditText(context, confirmPasswordEdit, context.getString(R.string.confirm_password), InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        aQuery.id(R.id.tv_title).text(R.string.register_title);
        aQuery.id(R.id.tv_left).visibility(View.VISIBLE);
        aQuery.id(R.id.register).text(context.getString(R.string.register_title));
    }

    private void bindClickListeners() {
        aQuery.id(R.id.back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        //注册
        aQuery.id(R.id.register).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed captcha is lowercased but not trimmed before comparing. A mismatch
                // skips all other checks, shows a toast and draws a new captcha, so every wrong
                // attempt faces a fresh image.
                if (imageCodeInput.getEditText().getText().toString().toLowerCase().equals(imageCode)) {
                    String phone = phoneInput.getText().toString().trim();
                    String newPsw = passwordEdit.getText().toString().trim();
                    String confirmPsw = confirmPasswordEdit.getText().toString().trim();
                    String code = verificationCodeEdit.getText().toString().trim();

                    if (validateInput(phone, confirmPsw, newPsw, code)) {
                        // Hashing happens only after validateInput, so the length and equality
                        // checks apply to the plain text the user typed. Both values are hashed,
                        // so the server receives two equal hashes.
                        newPsw = AppHelper.md5(newPsw);
                        confirmPsw = AppHelper.md5(confirmPsw);
                        loadingDialog.show();
                        submitRegister(phone, newPsw, confirmPsw, code);
                    }
                } else {
                    ToastUtils.showSingle(context, "请输入正确的图文验证码");
                    refreshImageCode();
                }
            }
        });
        //获取验证码
        aQuery.id(R.id.get_verification_code).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the resend countdown runs. Unlike validateInput, this check also
                // requires the number to start with "1", so an 11-character value beginning with 1
                // is sent, and any other first character gives a toast.
                if (codeRequestEnabled) {
                    String phone = phoneInput.getText().toString().trim();
                    if (AppHelper.isValidString(phone)) {
                        if (phone.length() != 11) {
                            ToastUtils.showShort(context, context.getString(R.string.input_rignt_phone_numbers));
                        } else {
                            if ("1".equals(phone.substring(0, 1))) {
                                requestVerificationCode(phone);
                            } else {
                                ToastUtils.showShort(context, "请输入正确的手机号");
                            }

                        }
                    } else {
                        ToastUtils.showShort(context, context.getString(R.string.input_phone_number));
                    }
                }
            }
        });
    }

    /**
     * 刷新获取图片验证码
     */
    private void refreshImageCode() {
        // createBitmap is called before getCode, and imageCode stores whatever getCode returns at
        // that point, lowercased.
        codeImageView.setImageBitmap(CaptchaHelper.getInstance().createBitmap());
        imageCode = CaptchaHelper.getInstance().getCode().toLowerCase();
    }

    /**
     * Runs the checks in order and stops at the first failure, showing exactly one toast. It
     * returns true only if the phone is non-empty and 11 characters long, the password is at least
     * 6 characters, the confirmation equals it exactly, and the SMS code is non-empty. There is no
     * leading-"1" check here.
     */
    private boolean validateInput(String phone, String confirmPsw, String newPsw, String code) {
        if (!AppHelper.isValidString(phone)) {
            ToastUtils.showShort(context, getString(R.string.input_phone_number));
        } else if (phone.length() != 11) {
            ToastUtils.showShort(context, getString(R.string.input_rignt_phone_numbers));
        } else if (!AppHelper.isValidString(newPsw)) {
            ToastUtils.showShort(context, getString(R.string.input_password));
        } else if (newPsw.length() < 6) {
            ToastUtils.showShort(context, getString(R.string.new_password_length_not_less_6));
        } else if (!AppHelper.isValidString(newPsw)) {
            ToastUtils.showShort(context, getString(R.string.input_new_password));
        } else if (!confirmPsw.equals(newPsw)) {
            ToastUtils.showShort(context, getString(R.string.password_not_same));
        } else if (!AppHelper.isValidString(code)) {
            ToastUtils.showShort(context, "请输入验证码");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Sends the device IMEI and version code along with the hashed passwords. Each callback only
     * packages its outcome as a Message: an IOException becomes -1 with a fixed network-error
     * text, an ApiException becomes -1 with its message, and success becomes 0 with the raw
     * response body.
     */
    private void submitRegister(String phone, String pwd, String cfmPwd, String code) {
        loadingDialog.show();
        DeviceInfo deviceInfo = new DeviceInfo(this);
        BusApi.register(deviceInfo.getImei(), deviceInfo.getVersionCode(), phone, pwd, cfmPwd, code, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "网络连接失败，请稍后重试";
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String result) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Single place where replies from all three requests are handled. The loading dialog stays up
     * after a successful register, because the login that follows reuses it; case 3 or -1 closes
     * it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String registerStr = msg.obj.toString();
                    Logger.debug("registerStr", registerStr);
                    try {
                        JSONObject jsonObject = new JSONObject(registerStr);
                        ApiResponse registerResponse = new ApiResponse(jsonObject);
                        // A result code of 1 counts as success for every reply here. The login
                        // uses the phone and password read again from the fields and hashed with
                        // md5. The success toast is shown while that login is still in flight.
                        if (registerResponse.getResultCode() == 1) {
                            autoLogin(phoneInput.getText().toString(), AppHelper.md5(passwordEdit.getText().toString()));
                            ToastUtils.showShort(context, context.getString(R.string.register_success));
                        } else {
                            loadingDialog.dismiss();
                            handleError(registerResponse.getMessage());
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON only closes the dialog and prints the
                        // stack trace; the user sees no message.
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    // Failures from any of the three requests land here, so the dialog is closed
                    // only if it exists and is showing.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showErrorMessage(context, msg.obj.toString());
                    break;
                case 1:
                    // The cast applies to countdownMillis before dividing. On the first tick,
                    // 60000 becomes 59000 and the button reads 59 seconds.
                    countdownMillis -= 1000;
                    int timeSec = (int) countdownMillis / 1000;
                    aQuery.id(R.id.get_verification_code).text(getString(R.string.sec_reacquire, String.valueOf(timeSec)));
                    break;
                case 2:
                    // Sent once the countdown reaches zero, putting the button label back to its
                    // re-request text.
                    aQuery.id(R.id.get_verification_code).text(R.string.reacquire);
                    break;
                case 3:
                    // Login reply. The dialog is closed before parsing, so it also closes when the
                    // reply is not JSON.
                    loadingDialog.dismiss();
                    String signStr = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(signStr);
                        ApiResponse loginResponse = new ApiResponse(jsonObject);

                        if (loginResponse.getResultCode() == 1) {
                            String loginInfo = loginResponse.getData();
                            // User data is parsed only when getData passes isValidString;
                            // otherwise a toast is shown and the screen stays open.
                            if (AppHelper.isValidString(loginInfo)) {
                                JSONObject jsonObject2 = new JSONObject(loginInfo);
                                UserInfo userInfo = new UserInfo(jsonObject2);
                                //保存用户登录信息
                                SharedPrefsUtils.putBoolean(context, "is_login", true);
                                SharedPrefsUtils.putString(context, "accessToken", userInfo.getAccessToken());
                                SharedPrefsUtils.putString(context, "uid", userInfo.getUuid());
                                SharedPrefsUtils.putString(context, "ligin_name", userInfo.getLoginName());
                                SharedPrefsUtils.putString(context, "user_name", userInfo.getUserName());
                                SharedPrefsUtils.putString(context, "enter_small_logo", userInfo.getCompanyMiniPicName());
                                SharedPrefsUtils.putString(context, "enter_big_logo", userInfo.getCompanyPicName());
                                SharedPrefsUtils.putString(context, "company_name", userInfo.getCompanyName());
                                SharedPrefsUtils.putInt(context, "user_sex", userInfo.getUserSex());
                                SharedPrefsUtils.putString(context, "user_birth", userInfo.getBirthday());
                                SharedPrefsUtils.putString(context, "user_home_addr", userInfo.getHomeAddress());
                                SharedPrefsUtils.putString(context, "user_home_loc", userInfo.getHomeLatLon());
                                SharedPrefsUtils.putString(context, "user_company_addr", userInfo.getWorkAddress());
                                SharedPrefsUtils.putString(context, "user_company_loc", userInfo.getWorkAddressLatLon());

                                //设置用户的基本信息
                                UserProfile.getInstance().setSex(SharedPrefsUtils.getInt2(context, "user_sex", 0));
                                UserProfile.getInstance().setBirthDate(SharedPrefsUtils.getString2(context, "user_birth", "null"));
                                UserProfile.getInstance().setHomeAddress(SharedPrefsUtils.getString2(context, "user_home_addr", "null"));
                                UserProfile.getInstance().setHomeLocation(SharedPrefsUtils.getString2(context, "user_home_loc", "null"));
                                UserProfile.getInstance().setCompanyAddress(SharedPrefsUtils.getString2(context, "user_company_addr", "null"));
                                UserProfile.getInstance().setCompanyLocation(SharedPrefsUtils.getString2(context, "user_home_loc", "null"));

                                //企业logo
                                UserProfile.getInstance().setBigLogo(SharedPrefsUtils.getString2(context, "enter_big_logo", "null"));
                                UserProfile.getInstance().setSmallLogo(SharedPrefsUtils.getString2(context, "enter_small_logo", "null"));
                                UserProfile.getInstance().setCompanyName(SharedPrefsUtils.getString2(context, "company_name", "null"));

                                // The head image is treated as a path only if it contains "/"
                                // after its first character and is not the text "null". For
                                // example, "img/a.png" gives point 3 and is turned into a full URL
                                // with buildApiUrl, while "/a.png" gives point 0 and clears the
                                // stored avatar. The avatar set here in UserProfile is replaced
                                // further down with UserInfoActivity.baseUrl plus the raw head
                                // image.
                                int point = userInfo.getHeadImage().indexOf("/");
                                if (point > 0 && point < userInfo.getHeadImage().length() && !"null".equals(userInfo.getHeadImage())) {
                                    String string = AppUtility.buildApiUrl(userInfo.getHeadImage());
                                    SharedPrefsUtils.putString(context, "user_image", string);
                                    UserProfile.getInstance().setAvatarUrl(SharedPrefsUtils.getString2(context, "user_image", ""));
                                } else {
                                    UserProfile.getInstance().setAvatarUrl("");
                                    SharedPrefsUtils.putString(context, "user_image", "");
                                }

                                //设置登陆信息token,uid
                                UserProfile.getInstance().setLogin(true);
                                UserProfile.getInstance().setAccessToken(userInfo.getAccessToken());
                                UserProfile.getInstance().setUid(userInfo.getUuid());
                                UserProfile.getInstance().setLoginName(userInfo.getLoginName());
                                // An empty user name, or the literal text "null", is stored and
                                // shown as a single space.
                                if ("".equals(userInfo.getUserName()) || "null".equals(userInfo.getUserName())) {
                                    SharedPrefsUtils.putString(context, "user_name", " ");
                                    UserProfile.getInstance().setDisplayName(" ");
                                } else {
                                    SharedPrefsUtils.putString(context, "user_name", userInfo.getUserName());
                                    UserProfile.getInstance().setDisplayName(userInfo.getUserName());
                                }
                                UserProfile.getInstance().setAvatarUrl(UserInfoActivity.baseUrl + userInfo.getHeadImage());
                                // Hands RESULT_OK back to the screen that started this one, and
                                // closes this one, only after the login data is saved.
                                RegisiterActivity.this.setResult(RESULT_OK);
                                finish();

                            } else {
                                ToastUtils.showShort(context, context.getString(R.string.get_user_data_fail));
                            }

                        } else {
                            handleError(loginResponse.getMessage());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 4:
                    // SMS-code reply. Success restarts the countdown from 60000 and runs
                    // countdownRunnable at once, so the first tick arrives immediately.
                    loadingDialog.dismiss();
                    String getVerificationStrs = msg.obj.toString();
                    Logger.info("getVerificationStrs:" + getVerificationStrs);
                    try {
                        JSONObject jsonObject = new JSONObject(getVerificationStrs);
                        ApiResponse verificationResponse = new ApiResponse(jsonObject);
                        if (verificationResponse.getResultCode() == 1) {
                            countdownMillis = 60 * 1000;
                            handler.post(countdownRunnable);
                            ToastUtils.showShort(context, context.getString(R.string.send_verification_success));
                        } else {
                            handleError(verificationResponse.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Reschedules itself every 1000 ms while time remains. The tick message is queued before the
     * next delayed run, so the decrement is applied before that run checks the value. Starting
     * from 60000, 60 runs send ticks showing 59 down to 0, and the 61st run re-enables requests
     * and sends message 2.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownMillis > 0) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                handler.postDelayed(countdownRunnable, 1000);
                codeRequestEnabled = false;
            } else {
                codeRequestEnabled = true;
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Logs in with the credentials just registered. loadBuildInfo is called before getModel, which
     * supplies the model appended to "Android". Success is sent as message 3 and failures as -1,
     * like the other requests.
     */
    private void autoLogin(String username, String password) {
        DeviceInfo deviceInfo = new DeviceInfo(this);
        deviceInfo.loadBuildInfo();
        String device = "Android" + deviceInfo.getModel();
        String versionCode = deviceInfo.getVersionCode();
        //调用登录接口
        BusApi.login(deviceInfo.getImei(), username, password, device, versionCode, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "网络连接失败，请稍后重试";
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String result) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取验证码
     *
     * @param phone 手机号
     */
    private void requestVerificationCode(String phone) {
        // The dialog shown here is the one titled for registering. A successful reply becomes
        // message 4, which starts the countdown.
        loadingDialog.show();
        BusApi.getVerificationCode(phone, 0, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "网络连接失败，请稍后重试";
                handler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String result) {
                Message msg = new Message();
                msg.what = 4;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

}

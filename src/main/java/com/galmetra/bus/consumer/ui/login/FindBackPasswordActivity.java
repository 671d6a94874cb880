/*
 * Lets a user reset a forgotten password, then logs them in with the new one. On submit, the
 * screen first checks a locally generated image captcha. It then validates the phone and password
 * fields and sends the phone, the SMS code and the MD5 of the new password. Every network callback
 * only posts a Message to messageHandler, which does all UI and state work on the thread that
 * built the activity and dispatches on the what code: 4 is the SMS-code reply, 0 the reset reply,
 * 3 the login reply, 1 and 2 countdown ticks, and -1 a failure. The SMS button is gated by
 * canRequestCode, which countdownRunnable clears while countdownMillis counts down and sets again
 * at zero. A successful login copies the user's data into SharedPrefsUtils and the UserProfile
 * singleton, sets RESULT_OK and closes the screen.
 */
package com.galmetra.bus.consumer.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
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
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.widget.ClearContentEditText;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FindBackPasswordActivity extends BusgeBusBaseActivity {
	private Context mContext;
	private AQuery aQuery;
	/**
	 * One dialog is shared by all three requests; messageHandler dismisses it when a reply or
	 * failure arrives.
	 */
	private SweetAlertDialog progressDialog;
	/** 重获短信验证码间隔时间 */
	private long countdownMillis = 60 * 1000;
	/** 是否可以发送验证码 */
	private boolean canRequestCode = true;
	private EditText phoneEdit, verificationCodeEdit, newPasswordEdit, confirmPasswordEdit;
	private ClearContentEditText phoneInput, verificationInput, newPasswordInput, confirmPasswordInput;
	/**
	 * Intent extra key; when the caller supplies it, the phone field is prefilled.
	 */
	public static final String PHONE_EXTRA = "phone";

	/** 忘记密码中图文验证码 */
	private TextView changeCodeText;
	private ImageView codeImage;
	private ClearContentEditText imageCodeInput;
	private EditText imageCodeEdit;
	/**
	 * Lowercased captcha text; the submit handler lowercases the user's entry too, so the
	 * comparison ignores case.
	 */
	private String expectedImageCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which looks up every field by id.
		setContentView(R.layout.activity_regisiter_find_password);
		//将Activity加入Application栈中
		BusApplication.getInstance().registerActivity(this);
		mContext = this;
		aQuery = new AQuery(this);
		// Built once here and reused, so show and dismiss always act on the same dialog.
		progressDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
		progressDialog.setTitleText(getString(R.string.password_is_find_back));

		// initViews must run first, because the listeners read the edit fields it assigns.
		initViews();
		bindListeners();
	}

	/**
	 * Shows the current CaptchaHelper bitmap and keeps its text as the expected answer. Called at
	 * start, when the change link is tapped, and after each wrong entry, so a wrong guess always
	 * gets a new image.
	 */
	private void refreshImageCode() {
		codeImage.setImageBitmap(CaptchaHelper.getInstance().getCaptchaBitmap());
		expectedImageCode = CaptchaHelper.getInstance().getCaptchaText().toLowerCase();
	}

	public void initViews() {
	    // 图文验证码
        changeCodeText = (TextView) findViewById(R.id.change);
        codeImage = (ImageView) findViewById(R.id.ivShowCode);
        imageCodeInput = (ClearContentEditText) findViewById(R.id.image_text_code);
        imageCodeInput.bindFocusListener();
        imageCodeEdit = imageCodeInput.getEditText();
        ClearContentEditText.styleEditText(mContext, imageCodeEdit, mContext.getString(R.string.input_code),
                InputType.TYPE_CLASS_TEXT);

        // Sets the first captcha here, so expectedImageCode holds a value before any submit.
        refreshImageCode();

        changeCodeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshImageCode();
            }
        });

		phoneInput = (ClearContentEditText) findViewById(R.id.login_username_clear);
		phoneInput.bindFocusListener();
		phoneEdit = phoneInput.getEditText();
		ClearContentEditText.styleEditText(mContext, phoneEdit, mContext.getString(R.string.input_phone),
				InputType.TYPE_CLASS_PHONE);

		verificationInput = (ClearContentEditText) findViewById(R.id.verification_code_clear);
		verificationInput.bindFocusListener();
		verificationCodeEdit = verificationInput.getEditText();
		ClearContentEditText.styleEditText(mContext, verificationCodeEdit,
				mContext.getString(R.string.input_verification), InputType.TYPE_CLASS_NUMBER);

		newPasswordInput = (ClearContentEditText) findViewById(R.id.new_password_clear);
		newPasswordInput.bindFocusListener();
		newPasswordEdit = newPasswordInput.getEditText();
		ClearContentEditText.styleEditText(mContext, newPasswordEdit, mContext.getString(R.string.input_new_password),
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

		confirmPasswordInput = (ClearContentEditText) findViewById(R.id.input_new_password_again_clear);
		confirmPasswordInput.bindFocusListener();
		confirmPasswordEdit = confirmPasswordInput.getEditText();
		ClearContentEditText.styleEditText(mContext, confirmPasswordEdit,
				mContext.getString(R.string.input_new_password_again), InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

		String account = SharedPrefsUtils.getString2(mContext, "user_name", "");
		
		// A phone number passed by the caller replaces whatever the field would otherwise show.
		if (getIntent().hasExtra(PHONE_EXTRA)) {
			String username = getIntent().getStringExtra(PHONE_EXTRA);
			phoneEdit.setText(username);
		}

		aQuery.id(R.id.title).text(R.string.find_back_password);
		aQuery.id(R.id.tv_left).visibility(View.VISIBLE);
		// The shared layout's register button is relabelled and serves as the submit button.
		aQuery.id(R.id.register).text(mContext.getString(R.string.commit));

	}

	//绑定监听
	public void bindListeners() {
		// The keyboard is hidden before finishing so it does not stay open over the previous
		// screen.
		aQuery.id(R.id.back).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				finish();
			}
		});

		// The phone is trimmed and must be exactly 11 characters. An empty field gives the
		// enter-phone toast, and a 10-character entry gives the wrong-number toast; no request is
		// sent in either case.
		aQuery.id(R.id.get_verification_code).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canRequestCode) {
					String phoneStr = phoneEdit.getText().toString().trim();
					if (AppHelper.isValidString(phoneStr)) {
						if (phoneStr.length() != 11)
							ToastUtils.showShort(mContext,
									mContext.getString(R.string.input_rignt_phone_numbers));
						else {
							requestVerificationCode(phoneStr);
						}
					} else {
						ToastUtils.showShort(mContext,
								mContext.getString(R.string.input_phone_number));
					}
				}
			}
		});

		// The captcha is checked before any field, so a wrong captcha stops the submit even when
		// the other fields are valid. The SMS code is not checked locally; it goes to the server
		// as typed.
		aQuery.id(R.id.register).clicked(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    // 验证图文验证码是否相等 首先转为小写
                String userCategoryCodeString = imageCodeInput.getEditText().getText().toString().toLowerCase();
                if (!userCategoryCodeString.equals(expectedImageCode)) {
                    ToastUtils.showSingle(mContext, "请输入正确的图文验证码");
                    refreshImageCode();
                } else {
                    // Unlike the SMS button, this path does not trim the phone, so surrounding
                    // spaces count toward the 11-character check.
                    String phoneStr = phoneEdit.getText().toString();
                    String verificationStr = verificationCodeEdit.getText().toString();
                    String newPsswordStr = newPasswordEdit.getText().toString();
                    String sureNewPassStr = confirmPasswordEdit.getText().toString();
                    if (validateInput(phoneStr,  newPsswordStr, sureNewPassStr)) {
                        progressDialog.show();
                        // Only the MD5 digest of the new password leaves the device; the handler
                        // hashes the field again for the automatic login.
                        String md5Password = AppHelper.md5(newPsswordStr);
                        requestResetPassword(phoneStr, md5Password, verificationStr);
                    }
                }
			}
		});
	}

	// 检查各字段输入的合法性
	private boolean validateInput(String phoneStr, String newPsswordStr, String sureNewPassStr) {
		boolean result = false;
		if (!AppHelper.isValidString(phoneStr)) {
			ToastUtils.showShort(mContext, getString(R.string.input_phone_number));
		} else if (phoneStr.length() != 11) {
			ToastUtils.showShort(mContext, getString(R.string.input_rignt_phone_numbers));
		} else if (!AppHelper.isValidString(newPsswordStr)) {
			ToastUtils.showShort(mContext, "请输入新密码");
		} else if (newPsswordStr.length() < 6) {
			ToastUtils.showShort(mContext, getString(R.string.new_password_length_not_less_6));
		} else if (!AppHelper.isValidString(sureNewPassStr)) {
			ToastUtils.showShort(mContext, "请再次输入新密码");
		} else if (!newPsswordStr.equals(sureNewPassStr)) {
			ToastUtils.showShort(mContext, getString(R.string.password_not_same));
		} else {
			result = true;
		}
		return result;
	}

	// 发起重置密码请求
	private void requestResetPassword(String phoneStr, String newPsswordStr, String verificationStr) {
		progressDialog.show();
		BusApi.findPassword(phoneStr, newPsswordStr, verificationStr, new Callback() {
			@Override
			public void onSuccess(String res) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = res;
				messageHandler.sendMessage(msg);
			}
			@Override
			public void onFailure(IOException e) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "网络连接失败，请检查网络";
				messageHandler.sendMessage(msg);
			}
			@Override
			public void onError(ApiException e) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = e.getMessage();
				messageHandler.sendMessage(msg);
			}
		});
	}
	
	 //获取短信验证码请求
    private void requestVerificationCode(String phoneStr) {
        progressDialog.show();
		BusApi.getVerificationCode(phoneStr, 1, new Callback() {
            @Override
            public void onSuccess(String res) {
                Message msg = new Message();
                msg.what = 4;
                msg.obj = res;
                messageHandler.sendMessage(msg);
            }
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "网络连接失败，请检查网络";
                messageHandler.sendMessage(msg);
            	
            }
            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                messageHandler.sendMessage(msg);
            }
        });
    }

	
	// 发起登录请求
    private void requestLogin(String loginName, String md5Password) {
        DeviceInfo ldi = new DeviceInfo(this);
        ldi.loadBuildInfo();
        String deviceVersion = "Android" + ldi.getModel(); // 设备型号
        String softVersion = ldi.getVersionCode();// 软件版本号
        String imei = ldi.getImei();// 获取设备标识码
        BusApi.login(imei, loginName, md5Password, deviceVersion, softVersion,new Callback()
        {
            @Override
            public void onSuccess(String res) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = res;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "网络连接失败，请检查网络";
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * msg.obj holds the raw response string for codes 0, 3 and 4, and the text to display for -1.
     * Ticks 1 and 2 carry nothing.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 此处可以更新UI
            switch (msg.what) {
            case  4: // 获取验证码
            	progressDialog.dismiss();
                String vStr = msg.obj.toString();
                Logger.info("getVerificationStrs:" + vStr);
                try {
                    JSONObject dataJson = new JSONObject(vStr);
                    ApiResponse response = new ApiResponse(dataJson);

                    // Starts the countdown at once. The first run sends a tick that lowers 60000
                    // to 59000, so the button shows 59.
                    if (response.getResultCode() == 1) {// 获取验证码成功
                        countdownMillis = 60 * 1000;
                        messageHandler.post(countdownRunnable);
                        ToastUtils.showShort(mContext, getString(R.string.send_verification_success));
                    } else {
                        // 如果失败
                        handleError(response.getMessage());
                    }
                } catch (JSONException e) {
                    // By this point the dialog was already dismissed when this case began, so a
                    // bad reply only leaves a stack trace.
                    e.printStackTrace();
                }
                break;
            case 0: // 修改密码
                String resultStr1 = msg.obj.toString();
                Logger.debug("updataPasswordStr", "updataPasswordStr:" + resultStr1);
                try {
                    JSONObject dataJson = new JSONObject(resultStr1);
                    ApiResponse response = new ApiResponse(dataJson);
                    // The dialog stays up during the automatic login. It is dismissed when the
                    // login reply arrives, on a failure, or in the parse-error branch below.
                    if (response.getResultCode() == 1) {// 修改成功
                    	ToastUtils.showShort(mContext, mContext.getString(R.string.modify_success));
                    	
                            // 发起登录
                            requestLogin(phoneEdit.getText().toString(),AppHelper.md5(newPasswordEdit.getText().toString()));
                    } else {// 如果失败
                    	progressDialog.dismiss();
                        handleError(response.getMessage());
                    }
                } catch (JSONException e) {
                	// This case did not dismiss the dialog earlier, so the parse-error path must
                	// dismiss it here.
                	progressDialog.dismiss();
                    e.printStackTrace();
                }
                break;

            case 3: // 登录
            	progressDialog.dismiss();
                String loginResultStr = msg.obj.toString();
                // 登录结果中含有accessToken，不写入日志
                Logger.info("signStr", "login response received");
                try {
                    JSONObject responseJson = new JSONObject(loginResultStr);
                    ApiResponse response = new ApiResponse(responseJson);
                    if (response.getResultCode() == 1) {

                        // The data field holds the user object as a JSON string. If it is empty,
                        // the screen stays open and shows the get-user-data-fail toast.
                        String strUser = response.getData();
                        if (AppHelper.isValidString(strUser)) {
                            JSONObject userJson = new JSONObject(strUser);
                            UserInfo userinfo = new UserInfo(userJson);
                            // 登录成功

                            SharedPrefsUtils.putBoolean(mContext, "is_login", true);
                            // The preference keys are written exactly as spelled here, including
                            // "ligin_name".
                            SharedPrefsUtils.putString(mContext, "accessToken", userinfo.getAccessToken());
                            SharedPrefsUtils.putString(mContext, "uid", userinfo.getUuid());
                            SharedPrefsUtils.putString(mContext, "ligin_name", userinfo.getLoginName());
                            // 用户姓名
                            SharedPrefsUtils.putString(mContext, "user_name", userinfo.getUserName());
                            // 单位信息
                            SharedPrefsUtils.putString(mContext, "enter_small_logo", userinfo.getCompanyMiniPicName());
                            SharedPrefsUtils.putString(mContext, "enter_big_logo", userinfo.getCompanyPicName());
                            SharedPrefsUtils.putString(mContext, "company_name", userinfo.getCompanyName());
                            // 其他相关信息
                            SharedPrefsUtils.putInt(mContext, "user_sex", userinfo.getUserSex());

                            SharedPrefsUtils.putString(mContext, "user_birth", userinfo.getBirthday());
                            SharedPrefsUtils.putString(mContext, "user_home_addr", userinfo.getHomeAddress());
                            SharedPrefsUtils.putString(mContext, "user_home_loc", userinfo.getHomeLatLon());
                            SharedPrefsUtils.putString(mContext, "user_company_addr", userinfo.getWorkAddress());
                            SharedPrefsUtils.putString(mContext, "user_company_loc", userinfo.getWorkAddressLatLon());

                            // UserProfile is filled by reading the values back from the
                            // preferences, with the string "null" as the default when a key is
                            // missing.
                            UserProfile.getInstance().setSex(
                            		SharedPrefsUtils.getInt2(mContext, "user_sex", 0));
                            UserProfile.getInstance().setBirthDate(
                            		SharedPrefsUtils.getString2(mContext, "user_birth", "null"));
                            UserProfile.getInstance().setHomeAddress(
                            		SharedPrefsUtils.getString2(mContext, "user_home_addr", "null"));
                            UserProfile.getInstance().setHomeAddress(
                            		SharedPrefsUtils.getString2(mContext, "user_home_loc", "null"));
                            UserProfile.getInstance().setCompanyAddress(
                            		SharedPrefsUtils.getString2(mContext, "user_company_addr", "null"));
                            UserProfile.getInstance().setCompanyLocation(
                            		SharedPrefsUtils.getString2(mContext, "user_home_loc", "null"));

                            // 单位信息
                            UserProfile.getInstance().setBigLogo(
                            		SharedPrefsUtils.getString2(mContext, "enter_big_logo", "null"));
                            UserProfile.getInstance().setSmallLogo(
                            		SharedPrefsUtils.getString2(mContext, "enter_small_logo", "null"));
                            UserProfile.getInstance().setCompanyName(
                            		SharedPrefsUtils.getString2(mContext, "company_name", "null"));
                            // 用户头像
                            int indexs = userinfo.getHeadImage().indexOf("/");
                            if (indexs > 0 && indexs < userinfo.getHeadImage().length()) {
                                if (!"null".equals(userinfo.getHeadImage())) {
                                    String avaipath = AppUtility.buildApiUrl(userinfo.getHeadImage());
                                    SharedPrefsUtils.putString(mContext, "user_image", avaipath);
                                    UserProfile.getInstance().setAvatarUrl(
                                    		SharedPrefsUtils.getString2(mContext, "user_image", ""));
                                } else {
                                    UserProfile.getInstance().setAvatarUrl("");
                                    SharedPrefsUtils.putString(mContext, "user_image", "");
                                }
                            } else {
                                SharedPrefsUtils.putString(mContext, "user_image", "");
                                UserProfile.getInstance().setAvatarUrl("");
                            }

                            UserProfile.getInstance().setLogin(true);// 登录成功
                            UserProfile.getInstance().setAccessToken(userinfo.getAccessToken());
                            UserProfile.getInstance().setUid(userinfo.getUuid());
                            UserProfile.getInstance().setLoginName(userinfo.getLoginName());
                            // An empty or literal "null" user name is stored as empty, and the
                            // display name becomes a single space.
                            if ("".equals(userinfo.getUserName()) || "null".equals(userinfo.getUserName())) {
                                SharedPrefsUtils.putString(mContext, "user_name", "");
                                UserProfile.getInstance().setDisplayName(" ");
                            } else {
                                SharedPrefsUtils.putString(mContext, "user_name", userinfo.getUserName());
                                UserProfile.getInstance().setDisplayName(userinfo.getUserName());
                            }

                            // Whichever avatar branch ran above, UserProfile's avatar ends as
                            // UserInfoActivity.baseUrl joined with the raw head image path. The
                            // "user_image" preference keeps the value written earlier.
                            UserProfile.getInstance().setAvatarUrl(
                            		UserInfoActivity.baseUrl + userinfo.getHeadImage());
                            
                            // RESULT_OK tells the calling screen that the reset ended in a
                            // completed login.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.showShort(mContext, mContext.getString(R.string.get_user_data_fail));
                        }
                    } else {// 失败
                        handleError(response.getMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 1: // 倒计时
            	// Decrements before displaying, so a reset to 60000 shows 59 on the first tick and
            	// 0 on the last.
            	countdownMillis = countdownMillis - 1000;
            	int sec = (int) countdownMillis / 1000;
                aQuery.id(R.id.get_verification_code).text(getString(R.string.sec_reacquire, String.valueOf(sec)));
                break;

            case 2: // 重新获取验证码
            	// Shown once the countdown has ended and canRequestCode is true again.
            	aQuery.id(R.id.get_verification_code).text(R.string.reacquire);
                break;
            case-1:
            	// Any request can fail, including the login and the SMS request, so the dialog is
            	// dismissed only if it is still showing.
            	if (progressDialog != null && progressDialog.isShowing()) {
                	progressDialog.dismiss();
    			}
    			ToastUtils.showErrorMessage(mContext, msg.obj.toString());
    			break;
            default:
                break;
            }
        }
    };

    /**
     * While countdownMillis is above zero, each run queues a tick and schedules itself 1 s later.
     * Both go through messageHandler, so each tick's decrement is processed before the next run
     * checks the value. Starting at 60000, the runs at 0 to 59 s each send a tick. The run at 60 s
     * finds 0, re-enables the button and sends the reacquire label.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {

            if (countdownMillis > 0) {
                Message msg = new Message();
                msg.what = 1;
                messageHandler.sendMessage(msg);
                messageHandler.postDelayed(countdownRunnable, 1000);
                canRequestCode = false;
            } else {
                canRequestCode = true;
                Message msg = new Message();
                msg.what = 2;
                messageHandler.sendMessage(msg);
            }
        }
    };
    
    @Override
   	protected void onDestroy() {
   		super.onDestroy();
   		Logger.error("FindBackPasswordActivity", "onDestory");
   	}
}

/*
 * Handles sign-in with a phone number and password. A click on the login view checks the trimmed
 * input, shows a progress dialog and sends the MD5 of the password, with device details, through
 * BusApi.login. The callback wraps each outcome in a Message for handler: what 0 carries the raw
 * response text and -1 carries an error text, so parsing and UI work happen in handleMessage. When
 * the result code is 1 and the data is non-empty, the user fields are written to SharedPrefsUtils,
 * read back into the UserProfile singleton, and the activity finishes. The register and
 * password-recovery screens are started for a result, and an OK result from either one closes this
 * screen too.
 */
package com.galmetra.bus.consumer.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.UserInfo;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.DeviceInfo;
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.widget.ClearContentEditText;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 *
 */
public class LoginActivity extends BusgeBusBaseActivity implements
		View.OnClickListener {

	/**
	 * These two views are paired in initViews so that the register/forget row stays above the soft
	 * keyboard.
	 */
	private View rootView, registerForgetView;
	private ClearContentEditText usernameInput;
	private ClearContentEditText passwordInput;
	private EditText usernameEdit;// 登录名
	private EditText passwordEdit;// 登录密码
	private TextView loginButton;// 登录button
	private TextView registerButton;// 注册button
	private TextView backPwdButton;
	/**
	 * Read from UserProfile in onCreate before initViews runs, so that the phone field can be
	 * prefilled.
	 */
	private String savedUsername;// 保存的用户名

	private Context context;

	/**
	 * Set as the result only on a successful login when checkTicketFlag is 1, which lets the
	 * caller tell a finished login from a plain back press.
	 */
	public static final int LOGIN_RESULT_CODE = 11;

	private static final int REGISTER_REQUEST_CODE = 10;

	private SweetAlertDialog loadingDialog;// 加载对话框
	/**
	 * Comes from the "checkTicket" intent extra and defaults to 0. Only the value 1 changes
	 * behaviour.
	 */
	private int checkTicketFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		savedUsername = UserProfile.getInstance().getLoginName();
		loadingDialog = new SweetAlertDialog(context,
				SweetAlertDialog.PROGRESS_TYPE);
		loadingDialog.setTitleText(getString(R.string.is_logining));
		checkTicketFlag = getIntent().getIntExtra("checkTicket", 0);
		// Must run after context and savedUsername are assigned, because initViews styles the
		// inputs with context and prefills from savedUsername.
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 414 is the request code that onClick passes when it opens FindBackPasswordActivity.
			// Any other result or request code leaves this screen open.
			if (requestCode == REGISTER_REQUEST_CODE|| requestCode == 414) {
				finish();
			}
		}
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		rootView = findViewById(R.id.root);
		registerForgetView = findViewById(R.id.register_forget);
		AppHelper.keepViewAboveKeyboard(rootView, registerForgetView);
		usernameInput = (ClearContentEditText) findViewById(R.id.login_username);
		usernameInput.bindFocusListener();
		usernameEdit = usernameInput.getEditText();
		ClearContentEditText.styleEditText(context, usernameEdit,
				context.getString(R.string.login_username),
				InputType.TYPE_CLASS_PHONE);
		// Only a valid saved name is put into the field, so on a first login the field starts
		// empty.
		if (AppHelper.isValidString(savedUsername)){
			usernameEdit.setText(savedUsername);
		}

		passwordInput = (ClearContentEditText) findViewById(R.id.login_password);
		passwordInput.bindFocusListener();
		passwordEdit = passwordInput.getEditText();
		ClearContentEditText.styleEditText(context, passwordEdit,
				context.getString(R.string.login_password),
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The text is masked through the transformation method in addition to the password input
		// type.
		passwordEdit
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
		loginButton = (TextView) findViewById(R.id.login);
		loginButton.setOnClickListener(this);

		backPwdButton = (TextView) findViewById(R.id.login_back_pwd_btn);
		backPwdButton.setOnClickListener(this);
		
		registerButton = ((TextView) findViewById(R.id.regisiter_btn));
		registerButton.setOnClickListener(this);

		getQuery().id(R.id.title).text(R.string.login);

		getQuery().id(R.id.tv_left).visibility(View.VISIBLE);
		getQuery().id(R.id.back).clicked(this);
	}

	/*
	 * 监听事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login:
			// 登录验证
			String username = usernameEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString().trim();
			boolean validate = validateInput(username, password);
			if (validate) {
				// The dialog is shown only after validation passes. Both handler branches dismiss
				// it, so each request that is sent ends with the dialog hidden.
				loadingDialog.show();

				// Only the MD5 digest of the trimmed password is handed to login, never the plain
				// text.
				login(username, AppHelper.md5(password));
			}
			// Runs whether or not validation passed.
			hideKeyboard();
			break;
			
		case R.id.login_back_pwd_btn:
			Intent intent = new Intent(context,FindBackPasswordActivity.class);
			String phone = usernameEdit.getText().toString().trim();
			// Only an entry of exactly 11 characters is forwarded as the "phone" extra. For
			// example, a 10-character entry opens the recovery screen with no extra.
			if (phone.length()==11){
				intent.putExtra("phone",phone);
			}
			startActivityForResult(intent,414);
			break;
			
		case R.id.regisiter_btn:
			Intent registerIntent = new Intent(context, RegisiterActivity.class);
			startActivityForResult(registerIntent, REGISTER_REQUEST_CODE);
			break;
			
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 验证用户输入
	 */
	private boolean validateInput(String phone, String password) {
		// The checks run in order and stop at the first failure, so only one toast appears. For
		// example, an empty phone with an empty password shows only the input_phone message.
		if (!AppHelper.isValidString(phone)) {
			ToastUtils.showShort(context,
					context.getString(R.string.input_phone));
			return false;
		} else if (phone.length() != 11) {
			ToastUtils
					.showShort(context, context
							.getString(R.string.phone_number_length_is_fault));
			return false;
		} else if (!AppHelper.isValidString(password)) {
			ToastUtils.showShort(context,
					context.getString(R.string.input_password));
			return false;
		}

		return true;
	}

	private void login(String username, String psw_md5) {
		DeviceInfo di = new DeviceInfo(this);
		String os="Android";
		String versionCode="";
		if (null != di){
			di.loadBuildInfo();
			// The model is appended with no separator. For example, a model "X1" gives os
			// "AndroidX1".
			os+=di.getModel();
			versionCode=di.getVersionCode();
		}
		// Each Callback method only wraps its payload in a Message, so handler does all of the
		// follow-up work.
		BusApi.login(di.getImei(), username, psw_md5, os, versionCode, new Callback() {
			@Override
			public void onFailure(IOException e) {
				Message message = new Message();
				message.what = -1;
				// Falls back to toString when the IOException has no message, so handler always
				// gets an object to call toString on.
				message.obj = e.getMessage() != null ? e.getMessage() : e.toString();
				handler.sendMessage(message);
			}

			@Override
			public void onError(ApiException e) {
				Message message = new Message();
				message.what = -1;
				message.obj = e.getMessage();
				handler.sendMessage(message);
			}

			@Override
			public void onSuccess(String data) {
				Message message = new Message();
				message.what = 0;
				message.obj = data;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 与界面相关的handler处理与产生
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 is sent by onSuccess with the response body; -1 is sent by onFailure and onError
			// with error text.
			switch (msg.what) {
			case 0:// 通知获取用户基本信息 请求成功
				loadingDialog.dismiss();

				String signStr = msg.obj.toString();
				try {
					JSONObject object = new JSONObject(signStr);
					ApiResponse apiResponse = new ApiResponse(object);
					int code = apiResponse.getResultCode();
					// Only result code 1 counts as success. Any other code passes the server's
					// message to handleError.
					if (code == 1) {
						String jsonStr = apiResponse.getData();
						if (AppHelper.isValidString(jsonStr)) {// 获取用户信息成功
							JSONObject object_data = new JSONObject(jsonStr);
							UserInfo user = new UserInfo(object_data);

							// Each field is stored first. The UserProfile setters below then read
							// the values back through getInt2/getString2, so an absent key yields
							// 0 for sex and the string "null" for the others.
							SharedPrefsUtils.put(context, "is_login",
									Boolean.valueOf(true));
							SharedPrefsUtils.put(context,
									"accessToken", user.getAccessToken());
							SharedPrefsUtils.put(context, "uid",
									user.getUuid());
							SharedPrefsUtils.put(context, "ligin_name",
									user.getLoginName());
							SharedPrefsUtils.put(context, "integral",
									user.getIntegral());
							SharedPrefsUtils.put(context, "enter_small_logo",
									user.getCompanyMiniPicName());
							SharedPrefsUtils.put(context, "enter_big_logo",
									user.getCompanyPicName());
							SharedPrefsUtils.put(context, "company_name",
									user.getCompanyName());
							SharedPrefsUtils.put(context, "user_sex",
									user.getUserSex());
							SharedPrefsUtils.put(context, "user_birth",
									user.getBirthday());
							SharedPrefsUtils.put(context, "user_home_addr",
									user.getHomeAddress());
							SharedPrefsUtils.put(context, "user_home_loc",
									user.getHomeLatLon());
							SharedPrefsUtils.put(context, "user_company_addr",
									user.getWorkAddress());
							SharedPrefsUtils.put(context, "user_company_loc",
									user.getWorkAddressLatLon());
							UserProfile.getInstance().setSex(SharedPrefsUtils.getInt2(context,"user_sex",0));
							UserProfile.getInstance().setBirthDate(SharedPrefsUtils.getString2(context,"user_birth","null"));
							UserProfile.getInstance().setHomeAddress(SharedPrefsUtils.getString2(context,"user_home_addr","null"));
							UserProfile.getInstance().setHomeLocation(SharedPrefsUtils.getString2(context,"user_home_loc","null"));
							UserProfile.getInstance().setCompanyAddress(SharedPrefsUtils.getString2(context,"user_company_addr","null"));
							UserProfile.getInstance().setCompanyLocation(SharedPrefsUtils.getString2(context,"user_home_loc","null"));
							UserProfile.getInstance().setBigLogo(SharedPrefsUtils.getString2(context,"enter_big_logo","null"));
							UserProfile.getInstance().setSmallLogo(SharedPrefsUtils.getString2(context,"enter_small_logo","null"));
							UserProfile.getInstance().setCompanyName(SharedPrefsUtils.getString2(context,"company_name","null"));
							// An avatar is stored only when the first "/" sits after index 0 and
							// the value is not "null". For example, "img/a.png" has "/" at index
							// 3, so a full URL is built with AppUtility.buildApiUrl. "a.png" (no
							// "/") or "/a.png" (index 0) clears the avatar to "" in both the
							// preferences and the profile.
							if (user.getHeadImage().indexOf("/")>0&&user.getHeadImage().indexOf("/")<user.getHeadImage().length()&&!"null".equals(user.getHeadImage())){
								SharedPrefsUtils.put(context, "user_image",
										AppUtility.buildApiUrl(user
												.getHeadImage()));
								UserProfile.getInstance().setAvatarUrl(SharedPrefsUtils.getString2(context,"user_image",""));
							}else {
								UserProfile.getInstance().setAvatarUrl("");
								SharedPrefsUtils.put(context, "user_image","");
							}
							UserProfile.getInstance().setLogin(true);
							UserProfile.getInstance().setAccessToken(user.getAccessToken());
							UserProfile.getInstance().setUid(user.getUuid());
							UserProfile.getInstance().setIntegral(user.getIntegral());
							// An empty or "null" user name is replaced by a single space in both
							// the preferences and the profile.
							if (!"".equals(user.getUserName())&&!"null".equals(user.getUserName())) {
								SharedPrefsUtils.put(context, "user_name",user.getUserName());
								UserProfile.getInstance().setDisplayName(user.getUserName());
							}else{
								SharedPrefsUtils.put(context,
										"user_name", " ");
								UserProfile.getInstance().setDisplayName(" ");
							}
							UserProfile.getInstance().setLoginName(user.getLoginName());

							if (checkTicketFlag == 1)
								setResult(LOGIN_RESULT_CODE);

							// The activity finishes on success whether or not a result was set.
							LoginActivity.this.finish();
						}else {
							// The server reported success but sent empty data. The dialog is
							// already dismissed and the screen stays open for another attempt.
							ToastUtils.showShort(context, context.getString(R.string.get_user_data_fail));
						}
					} else {// 失败
						LoginActivity.this
								.handleError(apiResponse.getMessage());
					}
				} catch (JSONException e) {
					// A parse failure is only printed. The dialog was already dismissed above, and
					// no toast is shown.
					e.printStackTrace();
				}
				break;

			case -1:
				loadingDialog.dismiss();
				// Holds the text prepared in onFailure or onError.
				String error = msg.obj.toString();
				ToastUtils.showErrorMessage(context,error);
				break;
			}
		}
	};

}

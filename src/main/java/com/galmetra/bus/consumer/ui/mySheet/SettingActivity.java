/*
 * Settings screen that shows the app version and cache size, opens feedback, web pages and the
 * about screen, clears the cache, checks for updates and toggles message push. Three BusApi
 * requests post their replies as Messages to handler: what 2 for the push status loaded on create,
 * 1 for a push change from the toggle, 0 for the update check, and -1 for any failure. The update
 * check compares the server version with the local one and records a pending update in the
 * UpdateManager singleton. Later check_update clicks read that record. Local version text from
 * AppUtility.getVersionInfo is read as "versionCode+versionName".
 */
package com.galmetra.bus.consumer.ui.mySheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.CacheManager;
import com.galmetra.bus.consumer.cache.UpdateManager;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.common.WebViewActivity;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.ui.center.AboutActivity;
import com.galmetra.bus.consumer.ui.center.FeedBackActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BusgeBusBaseActivity implements View.OnClickListener {

	private Context context;
	private AQuery query;
	private SweetAlertDialog loadingDialog;
	
	private ToggleButton messagePushToggle;
	private ToggleButton guidePushToggle;
	
	/**
	 * Download path from the last update response, also handed to UpdateManager.
	 */
	private String apkPath;
	private String updateContent = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		BusApplication.getInstance().registerActivity(this);
		context = this;
		query = new AQuery(this);
		
		initViews();
		bindListeners();
		loadPushStatus();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Handles every reply on the thread that created the activity. A what of -1 only dismisses the
	 * loading dialog and shows no message.
	 */
	Handler handler = new Handler(){

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				break;
			case 0:
			{
				loadingDialog.dismiss();
	            String response = msg.obj.toString();
	            try {
					JSONObject jsonObject = new JSONObject(response);
					ApiResponse resultObj = new ApiResponse(jsonObject);
					String dataJsonString = resultObj.getData();
					if (resultObj.getCode() == 1 && AppUtility.isValidString(dataJsonString)) {
						JSONObject dataJson = new JSONObject(dataJsonString);
						String versionCode = dataJson.optString("versionCode"); // 升级版本号
						apkPath = dataJson.optString("path");
						String versionName = dataJson.optString("versionName");
						updateContent = dataJson.optString("updateContent");
						// 获取本地版本信息，格式为 "versionCode+versionName"
						String localVerionInfo = AppUtility.getVersionInfo(SettingActivity.this.getApplicationContext());
                        // Takes only the one character after "+", and the server major is the
                        // first character of versionName. For example, local "25+2.4.1" gives 2
                        // and server "3.0.0" gives 3, and since 2 < 3 the update is marked forced.
                        // A non-digit character or an empty versionName throws an exception that
                        // the catch below prints, which ends the handling with no message.
                        String LocateVersionName = localVerionInfo.substring(localVerionInfo.indexOf("+") + 1,
                                localVerionInfo.indexOf("+") + 2);
						String majorVersionInServer = versionName.substring(0, 1);
						if (Integer.parseInt(LocateVersionName) < Integer.parseInt(majorVersionInServer)) {
							// 此处需要强制更新
							UpdateManager.getInstance().setForced(true);
							UpdateManager.getInstance().setApkUrl(apkPath);
							UpdateManager.getInstance().setVersion(versionCode);
							UpdateManager.getInstance().setContent(updateContent);
						} else {
                            // With an equal or lower server major, the whole version codes are
                            // compared. For example, server "26" against local "25" records the
                            // update.
                            String LocateVersionCode = localVerionInfo.substring(0, localVerionInfo.indexOf("+"));
                            Logger.error("versionCheck", "LocateVersionCode = "+LocateVersionCode);

                            if (DateUtils.parseIntSafe(versionCode) > DateUtils.parseIntSafe(LocateVersionCode)) {
								// A newer code is stored the same way as a newer major. Later
								// check_update clicks show the stored update dialog without asking
								// the server again.
								UpdateManager.getInstance().setForced(true);
								UpdateManager.getInstance().setApkUrl(apkPath);
								UpdateManager.getInstance().setVersion(versionCode);
								UpdateManager.getInstance().setContent(updateContent);
							} else {
								// Clearing the flag makes the next check_update click ask the
								// server again.
								UpdateManager.getInstance().setForced(false);
								ToastUtils.showShort(context, "您使用的已经是最新版本哦");
							}
						}
						// The dialog appears only when one of the branches above set the flag, and
						// onClick later reuses the same stored values.
						if (UpdateManager.getInstance().isForced())
							UpdateManager.getInstance().showUpdateDialog(versionCode, context, 3, updateContent);
	            	}else{
	            		// A code other than 1, or an empty data field, shows the server message.
	            		ToastUtils.showErrorMessage(context, resultObj.getMessage());
	            	}
				} catch (JSONException | NumberFormatException | IndexOutOfBoundsException e1) {
					e1.printStackTrace();
				}
			}
	            
				break;
			case 1:
			{
				// 设置推送 
				loadingDialog.dismiss();
	            // Push change reply: on success nothing more happens and the toggle keeps the
	            // state the user set. A failure code goes to handleError.
	            String response = msg.obj.toString();
	            try {
					JSONObject jsonObject = new JSONObject(response);
					ApiResponse resultObj = new ApiResponse(jsonObject);
					// 请求成功
	            	if (resultObj.getCode() == 1) {
	            		return;
	            	}
	            	// 请求失败
	            	handleError(resultObj.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			case 2:
			{
				loadingDialog.dismiss();
	            String response = msg.obj.toString();
	            try {
					JSONObject jsonObject = new JSONObject(response);
					ApiResponse resultObj = new ApiResponse(jsonObject);
					// 请求成功
	            	if (resultObj.getCode() == 1) {
	            		// 0:关 1:开
	            		if ("1".equals(resultObj.getData())){
	            			// setChecked fires the toggle's OnCheckedChangeListener when the state
	            			// changes. So a loaded status that differs from the current toggle
	            			// also sends setMessagePush with that value.
	            			messagePushToggle.setChecked(true);
	            		}else{
	            			messagePushToggle.setChecked(false);
	            		}
	            		return;
	            	}
	            	// 请求失败
					ToastUtils.showErrorMessage(context, resultObj.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Must run before bindListeners, which uses the toggles found here. It must also run before
	 * any reply arrives, since handler's success branches dismiss loadingDialog with no null
	 * check.
	 */
	private void initViews(){
		loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
		loadingDialog.setTitleText(getString(R.string.data_loading_progress));
		
		query.id(R.id.title).text("设置");
		
		String version = AppUtility.getVersionInfo(context);
		
		// Shows everything after "+"; for example "25+2.4.1" shows "2.4.1".
		String VersionName = version.substring(version.indexOf("+") + 1, version.length());
		query.id(R.id.current_version).text("当前版本  V  " + VersionName);
		messagePushToggle = (ToggleButton)findViewById(R.id.message_push_on);
		guidePushToggle = (ToggleButton)findViewById(R.id.guide_push_on);
		// Cache size errors are only printed, and the view keeps its layout text.
		try {
			String size = CacheManager.getInstance().getCacheSize(context);
			Logger.error("SettingActivity.class","size = "+ size);
			query.id(R.id.current_cache).text(size);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	private void bindListeners(){
		query.id(R.id.suggest_feedback).clicked(this);
		query.id(R.id.service_term).clicked(this);
		query.id(R.id.privacy_user).clicked(this);
		query.id(R.id.help_center).clicked(this);
		query.id(R.id.about_us).clicked(this);
		query.id(R.id.check_update).clicked(this);
		query.id(R.id.delete_cache).clicked(this);
		query.id(R.id.back).clicked(this);
		
		messagePushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	          @Override
	          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	  if (isChecked){
	        		  setMessagePush(1); 
	        	  }else{
	        		  setMessagePush(0);
	        	  }
	          }
	      });
		// Called before the listener is attached, so this call does not trigger it; the listener
		// itself does nothing.
		guidePushToggle.setChecked(false);
		guidePushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	          @Override
	          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	          }
	      });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.suggest_feedback:
			// Without a login, logout() is called instead of opening feedback.
			if (!UserProfile.getInstance().isLogin()){
				logout();
				return;
			}
			Intent fintent = new Intent(context,FeedBackActivity.class);
			fintent.putExtra("feedback", "1");
			startActivity(fintent);
			break;
		case R.id.service_term:
		{
			Intent iintent = new Intent(context,WebViewActivity.class);
			// Each web page is BusApi.BASE_URL plus a fixed path, passed with a title to
			// WebViewActivity.
			iintent.putExtra("web_url", BusApi.BASE_URL + "/buscome/jsp/service_term");
			iintent.putExtra("web_activity_title", getString(R.string.service_terms));
			startActivity(iintent);
		}
			break;
		case R.id.privacy_user:
		{
			// 安全协议与隐私政策
			Intent iintent = new Intent(context,WebViewActivity.class);
			iintent.putExtra("web_url", BusApi.BASE_URL + "/html/agreement.htm");
			iintent.putExtra("web_activity_title", "安全协议与隐私政策");
			startActivity(iintent);
		}
			break;
		case R.id.help_center:
		{
			Intent iintent = new Intent(context,WebViewActivity.class);
			iintent.putExtra("web_url", BusApi.BASE_URL + "/buscome/jsp/appExplain");
			iintent.putExtra("web_activity_title", getString(R.string.help_center));
			startActivity(iintent);
		}
			break;
		case R.id.about_us:
			Intent intent = new Intent(context,AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.check_update:
			// 检查更新
			if (UpdateManager.getInstance().isForced()){
				UpdateManager.getInstance().showUpdateDialog(UpdateManager.getInstance().getVersion(), 
						context, 3, UpdateManager.getInstance().getContent());
			}else{
				requestUpdate(BusApplication.CHECK_VERSION_TYPE);
			}
			break;
		case R.id.delete_cache:
			// The size is read again after clearing so the label shows what remains.
			CacheManager.getInstance().clearCache(context);
			try {
				String size = CacheManager.getInstance().getCacheSize(context);
				Logger.error("SettingActivity.class","size = "+ size);
				query.id(R.id.current_cache).text(size);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The loading dialog is shown only while the window has focus, but the request is sent either
	 * way. The null check recreates the dialog if needed.
	 */
	private void requestUpdate(int type){
		if (hasWindowFocus()){
			if (loadingDialog == null) {
				loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
				loadingDialog.setTitleText(getString(R.string.data_loading_progress));
			}
			loadingDialog.show();
		}
		BusApi.checkAppUpdate(type, new Callback() {
			
			@Override
			public void onSuccess(String data) {
				Message message = new Message();
				message.what = 0;
				message.obj = data;
				handler.sendMessage(message);
			}
			
			@Override
			public void onFailure(IOException e) {
				Message message = new Message();
				message.what = -1;
				message.obj = e.getMessage();
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(ApiException error) {
				Message message = new Message();
                message.what = -1;
                message.obj = error.getMessage();
                handler.sendMessage(message);
			}
		});
	}
	
	// 0:关 1:开
	private void setMessagePush(int on){
		// Uses the same focus-gated dialog as requestUpdate; the reply arrives as what 1.
		if (hasWindowFocus()){
			if (loadingDialog == null) {
				loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
				loadingDialog.setTitleText(getString(R.string.data_loading_progress));
			}
			loadingDialog.show();
		}
		BusApi.setPushEnabled(on,new Callback() {
			
			@Override
			public void onSuccess(String data) {
				Message message = new Message();
				message.what = 1;
				message.obj = data;
				handler.sendMessage(message);
			}
			
			@Override
			public void onFailure(IOException e) {
				Message message = new Message();
				message.what = -1;
				message.obj = e.getMessage();
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(ApiException error) {
				Message message = new Message();
                message.what = -1;
                message.obj = error.getMessage();
                handler.sendMessage(message);
			}
		});
	}
	
	// 获取推送状态
	private void loadPushStatus(){
		// Called from onCreate, usually before the window has focus, so the first status load
		// normally runs without the dialog. Its reply arrives as what 2 and sets the message
		// toggle.
		if (hasWindowFocus()){
			if (loadingDialog == null) {
				loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
				loadingDialog.setTitleText(getString(R.string.data_loading_progress));
			}
			loadingDialog.show();
		}
		BusApi.isPushOn(new Callback() {
			
			@Override
			public void onSuccess(String data) {
				Message message = new Message();
				message.what = 2;
				message.obj = data;
				handler.sendMessage(message);
			}
			
			@Override
			public void onFailure(IOException e) {
				Message message = new Message();
				message.what = -1;
				message.obj = e.getMessage();
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(ApiException error) {
				Message message = new Message();
                message.what = -1;
                message.obj = error.getMessage();
                handler.sendMessage(message);
			}
		});
	}
}

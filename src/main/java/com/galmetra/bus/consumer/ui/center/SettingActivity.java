/*
 * Runs the settings screen: it sets up the title bar, shows the app's version, and routes taps on
 * each row to another screen, an update check or an exit prompt. onCreate fills the views, binds
 * the click listeners and then asks the server for version info through VersionInfoCallback, which
 * receives this activity. A later tap on check-update reads the hasNewVersion, downloadUrl and
 * updateMessage fields. The update dialog and the exit dialog each use helper listener objects
 * that are also given this activity.
 */
package com.galmetra.bus.consumer.ui.center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.query.ViewHelper;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.api.ConsumerApi;
import com.galmetra.bus.consumer.data.user.UserSession;
import com.galmetra.bus.consumer.ui.util.AppUtils;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	Context context;
	ViewHelper viewHelper;
	boolean checkingUpdate = false;
	boolean hasNewVersion = false;
	String latestVersion;
	String downloadUrl;
	String updateMessage = "";
	Handler handler;

	public SettingActivity() {
		// The handler is built in the constructor, before onCreate runs, and keeps a reference to
		// this activity.
		handler = new SettingHandler(this);
	}

	private void initViews() {
		viewHelper.find(R.id.tv_title).setText(R.string.setting);
		viewHelper.find(R.id.tv_left).setVisibility(View.VISIBLE);
		// Logged-out users never see the exit row, because it is set to GONE; its click listener
		// is still bound later but cannot be tapped.
		if (UserSession.getInstance().isLogin()) {
			viewHelper.find(R.id.exit).setText(R.string.exit_login);
		} else {
			viewHelper.find(R.id.exit).setVisibility(View.GONE);
		}
		String currentVersion = AppUtils.getVersionName(context); // 取版本号
		// Keeps only the text after the first "+". For example "1.0+2.3.1" gives indexOf 3, so the
		// result is "2.3.1". With no "+", indexOf is -1 and the whole name is kept.
		currentVersion = currentVersion.substring(currentVersion.indexOf("+") + 1, currentVersion.length());
		viewHelper.find(R.id.current_version).setText("V " + currentVersion);
	}

	/**
	 * The acc value is passed through unchanged; both callers pass 3.
	 */
	private void requestVersionInfo(int acc) {
		ConsumerApi.getVersionInfo(acc, new VersionInfoCallback(this));
	}

	// 显示系统升级对话框
	private void showUpdateDialog(final String url) {
		// The message is updateMessage, which starts as an empty string. The neutral button, not
		// the positive one, carries the confirm action, and the download url is handed to its
		// listener.
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.now_update).setMessage(updateMessage)
				.setNegativeButton(R.string.close, new CloseUpdateListener(this))
				.setNeutralButton(R.string.define, new UpdateConfirmListener(this, url)).create();
		dialog.show();
	}

	private void bindClickListeners() {
		viewHelper.find(R.id.feedback).setOnClickListener(this);
		viewHelper.find(R.id.about_us).setOnClickListener(this);
		viewHelper.find(R.id.service_terms).setOnClickListener(this);
		viewHelper.find(R.id.help_center).setOnClickListener(this);
		viewHelper.find(R.id.check_update).setOnClickListener(this);
		viewHelper.find(R.id.exit).setOnClickListener(this);
		viewHelper.find(R.id.layout_left).setOnClickListener(this);
	}

	// 显示退出提示框
	private void showExitDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("确定退出巴哥巴士吗？")
				.setNegativeButton(R.string.refund_cancel, new ExitCancelListener(this)).setPositiveButton(R.string.ok, new ExitConfirmListener(this))
				.create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.feedback:
			intent = new Intent(context, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.about_us:
			intent = new Intent(context, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.check_update:
			// The guard reads the flag kept by AppUtils, not this class's checkingUpdate field.
			if (!AppUtils.isCheckingUpdate()) {
				// If an earlier response already reported a new version, the dialog is shown again
				// without a second network request.
				if (hasNewVersion) {
					showUpdateDialog(downloadUrl);
				} else {
					checkingUpdate = true;
					AppUtils.showMessage(context, getString(R.string.version_info_is_checking));
					requestVersionInfo(3);
				}
			} else {
				AppUtils.showMessage(context, getString(R.string.click_less));
			}
			break;
		case R.id.exit:
			showExitDialog();
			break;
		case R.id.layout_left:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		context = this;
		viewHelper = new ViewHelper(this);
		initViews();
		bindClickListeners();
		// Version info is requested as soon as the screen opens, so a later tap on check-update
		// may find hasNewVersion already set.
		requestVersionInfo(3);
	}
}

/*
 * Changes the account password. Three masked fields collect the current password, the new one and
 * its repeat. The modify click checks them locally, shows a progress dialog, hashes the current
 * and new values with AppHelper.md5 and sends them through BusApi.changePassword. The callback
 * posts the outcome to mHandler, which dismisses the dialog and then either shows an error or, on
 * success, opens UserInfoActivity and closes this screen.
 */
package com.galmetra.bus.consumer.ui.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.widget.ClearContentEditText;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ModifyPasswordActivity extends BusgeBusBaseActivity {

    private Context mContext;

    private AQuery mQuery;

    /**
     * Inner EditText of each ClearContentEditText wrapper below, read when the modify button is
     * clicked.
     */
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mRepeatPassword;
    private ClearContentEditText mCurrentPasswordView;
    private ClearContentEditText mNewPasswordView;
    private ClearContentEditText mRepeatPasswordView;

    /**
     * Progress dialog created once in onCreate and shown for each submission; mHandler dismisses
     * it.
     */
    private SweetAlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        BusApplication.getInstance().registerActivity(this);
        mContext = this;
        mQuery = new AQuery(this);
        mDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        mDialog.setTitleText(getString(R.string.data_is_committing));
        initViews();
        bindListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Each field follows the same steps: find the wrapper, bind its focus listener, take its
        // inner EditText, apply the hint and the given size through styleEditText, then mask it
        // with PasswordTransformationMethod so the characters show as dots.
        mCurrentPasswordView = (ClearContentEditText) findViewById(R.id.current_password);
        mCurrentPasswordView.bindFocusListener();
        mOldPassword = mCurrentPasswordView.getEditText();
        ClearContentEditText.styleEditText(mContext, mOldPassword, mContext.getString(R.string.input_current_password), 128);
        mOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mNewPasswordView = (ClearContentEditText) findViewById(R.id.new_password);
        mNewPasswordView.bindFocusListener();
        mNewPassword = mNewPasswordView.getEditText();
        ClearContentEditText.styleEditText(mContext, mNewPassword, mContext.getString(R.string.input_new_password), 128);
        mNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mRepeatPasswordView = (ClearContentEditText) findViewById(R.id.repeat_password);
        mRepeatPasswordView.bindFocusListener();
        mRepeatPassword = mRepeatPasswordView.getEditText();
        ClearContentEditText.styleEditText(mContext, mRepeatPassword, mContext.getString(R.string.input_new_password_again), 128);
        mRepeatPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mQuery.id(R.id.title).text(R.string.modify_password);
        mQuery.id(R.id.back).visibility(View.VISIBLE);
        mQuery.id(R.id.modify).text(mContext.getString(R.string.modify));
    }

    /**
     * 绑定相应的监听器
     */
    private void bindListeners() {
        mQuery.id(R.id.back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        mQuery.id(R.id.modify).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read untrimmed, so leading or trailing spaces count as part of the
                // password and its length.
                String oldPassword = mOldPassword.getText().toString();
                String newPassword = mNewPassword.getText().toString();
                String repeatPassword = mRepeatPassword.getText().toString();
                // When validation fails, nothing is sent and the dialog stays hidden;
                // validateInput has already shown the reason.
                if (validateInput(oldPassword, newPassword, repeatPassword)) {
                    mDialog.show();
                    // Only the hashes are sent, never the typed text. The repeat field is compared
                    // locally and never sent.
                    oldPassword = AppHelper.md5(oldPassword);
                    String password = AppHelper.md5(newPassword);
                    submitPasswordChange(oldPassword, password);
                }

            }

        });
    }

    /**
     * 验证并获得修改密码参数
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param repeatPassword 重复新密码
     * @return 返回是否可以修改
     */
    private boolean validateInput(String oldPassword, String newPassword, String repeatPassword) {
        // Checks run in order and stop at the first failure, which gets its own toast: current
        // password, new password present, new password at least 6 characters, repeat present,
        // repeat equal to new.
        boolean flag = false;
        if (!AppHelper.isValidString(oldPassword)) {
            ToastUtils.showShort(mContext, getString(R.string.input_current_password));
        } else if (!AppHelper.isValidString(newPassword)) {
            ToastUtils.showShort(mContext, getString(R.string.input_new_password));
        } else if (newPassword.length() < 6) {
            ToastUtils.showShort(mContext, getString(R.string.new_password_length_not_less_6));
        } else if (!AppHelper.isValidString(repeatPassword)) {
            ToastUtils.showShort(mContext, getString(R.string.input_new_password_again));
        } else if (!newPassword.equals(repeatPassword)) {
            ToastUtils.showShort(mContext, getString(R.string.password_not_same));
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 提交密码修改
     * @param oldPassword 旧密码
     * @param password 新密码
     */
    private void submitPasswordChange( String oldPassword, String password) {
        // Failure and error both become code -1 with text, and success becomes code 0 with the
        // response body; all three are handled on mHandler's thread.
        BusApi.changePassword(oldPassword, password, new Callback() {

            @Override
            public void onFailure(IOException e) {
                Message message = new Message();
                message.what = -1;
                // For a network failure the exception's toString is shown, which includes its
                // class name as well as any message.
                message.obj = e.toString();
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(ApiException error) {
                Message message = new Message();
                message.what = -1;
                message.obj = error.getMessage();
                mHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(String str1) {
                Message message = new Message();
                message.what = 0;
                message.obj = str1;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * The handler is created while the activity is constructed, so its messages are processed on
     * that thread's looper, where the views and the dialog can be touched.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    ToastUtils.showErrorMessage(mContext, msg.obj.toString());
                    break;

                case 0:
                    mDialog.dismiss();
                    String updataPasswordStr = msg.obj.toString();
                    Logger.debug("updataPasswordStr", "updataPasswordStr:" + updataPasswordStr);
                    try {
                        JSONObject json = new JSONObject(updataPasswordStr);
                        ApiResponse resultItem = new ApiResponse(json);
                        // Result code 1 means the change succeeded: after a toast,
                        // UserInfoActivity is started and this screen finishes. Other codes show
                        // the server message and keep the typed values.
                        if (resultItem.getResultCode() == 1) {
                            ToastUtils.showShort(mContext, mContext.getString(R.string.modify_success));
                            Intent intent = new Intent(mContext, UserInfoActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtils.showErrorMessage(mContext, resultItem.getMessage());
                        }
                    } catch (JSONException e) {
                        // An unparseable response is only printed; the dialog is already closed
                        // and no message is shown.
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };
}

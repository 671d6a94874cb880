/*
 * Lets the user edit a nickname and submit it to the server. onCreate builds the progress dialog,
 * fills the field from an optional "userName" extra and wires the listeners. The confirm button
 * checks the trimmed text and calls submitUserName, whose network callbacks post a Message to
 * messageHandler. On a result code of 1 the handler saves the name to shared preferences and
 * UserProfile, broadcasts the change and closes the screen.
 */
package com.galmetra.bus.consumer.ui.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.galmetra.bus.consumer.util.SharedPrefsUtils;
import com.galmetra.bus.consumer.util.ToastUtils;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.widget.ClearContentEditText;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserNameActivity extends BusgeBusBaseActivity {

    /**
     * Status extra sent with the "modify_user_info" broadcast. UserAddressActivity sends 3 on the
     * same action, so a receiver can tell the two kinds of change apart.
     */
    public static final int STATUS_USERNAME = 1;

    private AQuery aQuery;
    private Context context;
    private ClearContentEditText usernameInput;
    private EditText usernameEditText;

    /**
     * Created once in onCreate and reused for every submission. submitUserName shows it and
     * messageHandler dismisses it.
     */
    private SweetAlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_username);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        aQuery = new AQuery(this);
        // The dialog must exist before initListeners runs, because the confirm button can call
        // submitUserName, which shows it without a null check.
        progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText(getString(R.string.data_is_commiting));
        initViews();
        initListeners();
    }

    private void initViews() {
        usernameInput = (ClearContentEditText) findViewById(R.id.username);
        usernameInput.bindFocusListener();
        usernameEditText = usernameInput.getEditText();
        ClearContentEditText.styleEditText(context, usernameEditText, context.getString(R.string.username), 1);
        aQuery.id(R.id.title).text(R.string.modify_userName);
        aQuery.id(R.id.back).visibility(View.VISIBLE);
        // Prefills the field only when the caller passed the current name; otherwise the field
        // starts empty.
        if (getIntent().hasExtra("userName")) {
            String userName = getIntent().getStringExtra("userName");
            usernameEditText.setText(userName);
        }
    }

    private void initListeners() {
        aQuery.id(R.id.back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nicknames are limited to eight characters
                String editText = s.toString();
                // Cuts any longer text back to its first eight characters and moves the cursor to
                // the end. For example, a pasted 11-character string keeps characters 0 to 7 and
                // the cursor goes to 8. The setText call fires onTextChanged again, but at length
                // 8 the check fails, so it does not loop.
                if (editText.length() > 8) {
                    ToastUtils.showShort(context, "昵称不能超过八个字");
                    String newString = editText.substring(0, 8);
                    usernameEditText.setText(newString);
                    usernameEditText.setSelection(newString.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        aQuery.id(R.id.sure).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims surrounding spaces before the validity check, and the trimmed string is
                // what gets submitted.
                String newUserName = usernameEditText.getText().toString().trim();

                // When the check fails nothing is sent; a toast is shown and the screen stays
                // open.
                if (!AppHelper.isValidString(newUserName)) {
                    ToastUtils.showShort(context, context.getString(R.string.userName_is_not_empty));
                    return;
                }
                else {
                    submitUserName(newUserName);
                }
            }
        });
    }

    // Handles the server response on the main thread
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what is -1 for transport or API errors and 0 for a server reply, as set by the
            // callbacks in submitUserName. Any other value is ignored.
            switch (msg.what) {
                case -1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.showErrorMessage(context, msg.obj.toString());
                    break;
                case 0:
                    progressDialog.dismiss();
                    String modifyStr = msg.obj.toString();
                    Logger.debug("modifyStr", modifyStr);
                    try {
                        JSONObject json = new JSONObject(modifyStr);
                        ApiResponse result = new ApiResponse(json);
                        // A reply whose result code is not 1 leaves the screen open and shows the
                        // server's message.
                        if (result.getResultCode() == 1) {
                            ToastUtils.showShort(context, context.getString(R.string.modify_success));
                            // Reads the name back from the field and writes it to both shared
                            // preferences and the in-memory UserProfile, so both hold the new
                            // value.
                            SharedPrefsUtils.putString(context, "user_name", usernameEditText.getText().toString());
                            UserProfile.getInstance().setDisplayName(usernameEditText.getText().toString());
                            Intent intent = new Intent("modify_user_info");
                            intent.putExtra("status", STATUS_USERNAME);
                            context.sendBroadcast(intent);
                            finish();
                        } else {
                            ToastUtils.showErrorMessage(context, result.getMessage());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void submitUserName(String userName) {
        // The dialog stays up until messageHandler receives a -1 or 0 message.
        progressDialog.show();
        BusApi.editUserName(userName, new Callback() {
            @Override
            public void onFailure(IOException e) {
                // Each callback only packs its outcome into a Message, so dialog and view work
                // happens in handleMessage on the handler's thread.
                Message msg = new Message();
                msg.what = -1;
                // Transport failures pass the exception's toString, which includes its class name
                // as well as its message.
                msg.obj = e.toString();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onError(ApiException e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = e.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String res) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = res;
                messageHandler.sendMessage(msg);
            }
        });

    }
}

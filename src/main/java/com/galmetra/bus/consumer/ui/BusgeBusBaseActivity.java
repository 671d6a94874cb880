/*
 * Base activity for screens that extend it. onCreate creates an AQuery and stores the instance as
 * both context and activity, and logout, handleError, goToLogin and showMessage all rely on those
 * fields, so none of them may run before onCreate. Touch dispatch swallows a down event when
 * AppUtility.isFastClick() reports true, and getResources resets the configuration to defaults on
 * each call. logoutFromServer shows a progress dialog and calls BusApi.logOutRemote, and its
 * callback turns each outcome into a Message for handler: what 0 carries the response body and -1
 * an error text.
 */
package com.galmetra.bus.consumer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.util.AppUtility;
import com.galmetra.bus.consumer.util.ToastUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BusgeBusBaseActivity extends Activity {

    /**
     * Set only by logoutFromServer; handler's what 0 branch dismisses it without a null check, so
     * that message only makes sense after logoutFromServer has run.
     */
    private SweetAlertDialog loadingDialog;

    private AQuery query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query=new AQuery(this);
        // context and activity both point at this instance; they stay null until onCreate runs.
        context = this;
        activity = this;
    }

    public AQuery getQuery(){
        return query;
    }

    // Names some subclasses use: getAQuery = getQuery, goToLogin opens the login page,
    // showMessage toasts the text.
    public AQuery getAQuery(){ return query; }
    public void goToLogin(){ startActivity(new Intent(context, LoginActivity.class)); }
    public void showMessage(String message){ ToastUtils.showShort(context, message); }

    public Context context;

    public Activity activity;

    /**
     * The cached profile is reset and the login screen started before
     * BusApplication.finishActivities() closes the activities it tracks.
     */
    public void  logout(){
        UserProfile.getInstance().reset(context);
        startActivity(new Intent(context, LoginActivity.class));
        BusApplication.getInstance().finishActivities();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() is null when no view has focus; then there is no window token to pass
        // and nothing is hidden.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void handleError(String message){
        // Exact match against the fixed token-expiry text: only that message logs out (reset
        // profile, open login, finish activities) before the toast, and any other text just shows
        // an error toast. A null message throws NullPointerException.
        if(message.equals("token失效，请重新登录！")){
            logout();
            ToastUtils.showErrorMessage(context, message);
        }else {
            ToastUtils.showErrorMessage(context, message);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The action is checked first, so isFastClick() is only asked about down events; when it
        // returns true the down event is consumed here and never reaches the views, while moves
        // and ups always pass through.
        return ev.getAction() == MotionEvent.ACTION_DOWN && AppUtility.isFastClick() ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config=new Configuration();
        // setToDefaults puts every field at the framework default (for example a font scale of 1),
        // and updateConfiguration applies that to the shared Resources on each call, so user
        // settings such as a larger font scale do not reach this screen's resources.
        config.setToDefaults();
        res.updateConfiguration(config,res.getDisplayMetrics() );
        return res;
    }


    private void logoutFromServer(String token) {
        loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("正在退出登录");
        loadingDialog.show();
        // The callbacks only pack results into Messages; the dialog and toasts are touched in
        // handler, on the handler's thread.
        BusApi.logOutRemote(token, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message m = new Message();
                m.what = -1;
                m.obj = e.toString();
                handler.sendMessage(m);
            }

            @Override
            public void onError(ApiException error) {
                Message m = new Message();
                m.what = -1;
                m.obj = error.getMessage();
                handler.sendMessage(m);
            }

            @Override
            public void onSuccess(String response) {
                Message m = new Message();
                m.what = 0;
                m.obj = response;
                handler.sendMessage(m);
            }
        });
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the activity, so
     * handleMessage runs there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadingDialog.dismiss();
                    String responseInfo = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo);
                        ApiResponse response = new ApiResponse(jsonObject);
                        // Result code 1 clears the local profile; any other code shows the
                        // server's message. A JSON parse error is only printed, after the dialog
                        // was already dismissed.
                        if (response.getResultCode() == 1) {
                            UserProfile.getInstance().reset(context);
                        } else {
                            ToastUtils.showErrorMessage(context, response.getMessage());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    // Dismissed only if still showing, so a failure arriving after the dialog was
                    // closed leaves it alone.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showErrorMessage(context, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }

        ;
    };
}

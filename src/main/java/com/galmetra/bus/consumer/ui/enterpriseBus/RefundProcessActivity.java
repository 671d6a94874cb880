/*
 * Shows the refund progress of one ticket and lets the user withdraw the refund request. ticketId
 * and refundStatus come from the launching intent. Status 1 shows the success image and hides the
 * cancel button; any other value shows the in-progress image. Cancelling shows a progress dialog
 * and calls BusApi.cancelRefund, whose callbacks go through messageHandler. On success the screen
 * broadcasts "change_refund_status" with status 3 and the ticket id, then closes. Both back paths
 * set RESULT_OK only when status is 0.
 */
package com.galmetra.bus.consumer.ui.enterpriseBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.androidquery.AQuery;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退票进度
 */
public class RefundProcessActivity extends BusgeBusBaseActivity implements View.OnClickListener{
    /**
     * Read once in onCreate, defaulting to 0 when the extra is missing; it controls the image
     * shown and the result returned on back.
     */
    private  int refundStatus;

    private static final int maxRetry = 6;
    private Context context;
    private AQuery query;
    private String ticketId;
    /**
     * Built in onCreate, before any click, so cancelRefund and the handler can show and dismiss it
     * without a null check.
     */
    private SweetAlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_progress);
        BusApplication.getInstance().registerActivity(this);
        context = this;
        query = new AQuery(this);
        //拿到ticketId
        ticketId = getIntent().getStringExtra("ticketId");
        // A missing "refundStatus" extra reads as 0, which shows the in-progress image and returns
        // RESULT_OK on back.
        refundStatus = getIntent().getIntExtra("refundStatus", 0);
        Logger.error("bhvghcf ", "refundStatus = " + refundStatus);
        progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText(getString(R.string.data_is_commiting));
        //初始化界面
        initViews();
        //绑定事件
        bindListeners();

    }
    /**
     * 初始化界面
     *
     */
    private void initViews() {
        (query.id(R.id.title)).text("申请退票");

        // Only status 1 removes the cancel button, so every other status leaves cancelling
        // possible.
        if (refundStatus == 1) {
            (query.id(R.id.apply_progress)).image(R.drawable.icon_apply_refund_success);
            (query.id(R.id.cancel_refund)).visibility(View.GONE);
        }else {
            (query.id(R.id.apply_progress)).image(R.drawable.icon_apply_deal_with);
        }

    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        //判断返回点击
        (query.id(R.id.back)).clicked(this);
        (query.id(R.id.cancel_refund)).clicked(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_refund:
                cancelRefund(ticketId);
                break;
            case R.id.back:
                // The back button and the back key share this rule: status 0 returns RESULT_OK,
                // and any other status finishes with no result set.
                if (refundStatus == 0) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
        }

    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on the back key, but returns false for every key, so no key event is reported
        // as handled.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            if (refundStatus == 0) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
        return false;
    }

    /**
     * Handler处理接收事件
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case -1:
                    // Guarded so an error that arrives after the dialog is gone does nothing
                    // beyond showing the toast.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    ToastUtils.showErrorMessage(context, msg.obj.toString());
                    break;
                case 0:
                    // The dialog is dismissed before parsing, so it closes even when the body is
                    // not valid JSON.
                    progressDialog.dismiss();
                    String responseData = msg.obj.toString();
                    Logger.errorLog(responseData);
                    try {
                        JSONObject json = new JSONObject(responseData);
                        ApiResponse response = new ApiResponse(json);
                        // Success is resultCode 1. The screen toasts the server message, tells
                        // receivers of "change_refund_status" that this ticket is now status 3,
                        // and closes.
                        if (response.getResultCode() == 1) {
                            ToastUtils.showShort(context, response.getMessage());
                            Intent intent = new Intent("change_refund_status");
                            intent.putExtra("status", 3);
                            intent.putExtra("ticketId", ticketId);
                            context.sendBroadcast(intent);
                            finish();
                        }else {
                            // On a non-success code the screen stays open and the inherited
                            // handleError receives the server message.
                            handleError(response.getMessage());
                        }

                    } catch (JSONException e) {
                        // Parse errors are only printed; the dialog is already closed and the
                        // screen stays open.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * 请求服务器，取消退票
     */
    private  void  cancelRefund(String ticketId){
        // Shown before the request starts; each callback path reaches the handler, which closes
        // it.
        progressDialog.show();
        BusApi.cancelRefund(ticketId, new Callback() {
            @Override
            public void onFailure(IOException e) {
                Message msg = new Message();
                msg.what = -1;
                // Uses toString rather than getMessage, so the toast includes the exception class
                // name and is never null.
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
            public void onSuccess(String content) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = content;
                messageHandler.sendMessage(msg);
            }
        });
    }
}

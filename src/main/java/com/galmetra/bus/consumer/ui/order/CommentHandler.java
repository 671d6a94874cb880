package com.galmetra.bus.consumer.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comment's reply: on success the server's message is shown and the screen closes with
 * RESULT_OK; a refusal is shown and the text stays for another try; an expired login opens the
 * login screen.
 */
class CommentHandler extends Handler {

    private final UserCommentActivity activity;

    CommentHandler(UserCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0) {
            ToastUtils.showErrorMessage(activity, String.valueOf(msg.obj));
            return;
        }
        try {
            ApiResponse response = new ApiResponse(new JSONObject(msg.obj.toString()));
            if (response.getResultCode() == 1) {
                ToastUtils.showShort(activity, response.getMessage());
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                if ("token失效，请重新登录！".equals(response.getMessage())) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
                ToastUtils.showShort(activity, response.getMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Callback that parses the JSON response into an ApiResponse, records a Y/N status in fields for
 * later reading, and shows a Toast in the Activity on failure.
 */
package com.galmetra.bus.consumer.api;

import android.app.Activity;
import android.widget.Toast;

import com.galmetra.bus.consumer.model.ApiResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析请求结果，失败时弹出提示
 */

public class ToastResponseHandler implements Callback {
    protected static final String FLAG_YES = "Y";
    protected static final String FLAG_NO = "N";
    protected String status;
    public ApiResponse response;
    private Activity context;




    public ToastResponseHandler(Activity activity) {
        context=activity;

    }

    @Override
    public void onSuccess(String t) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(t);
            response =  new ApiResponse(jsonObject);
            // Only result code 1 counts as success; any other code shows the server message and
            // sets status to N.
            if (response.getResultCode()!=1 ) {
                Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                status=FLAG_NO;
            }else{
                status=FLAG_YES;
            }
        } catch (JSONException e) {
            // Unparsable JSON leaves response and status as they were before this call.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(IOException e) {

    }

    @Override
    public void onError(final ApiException e) {
        // Posted to the UI thread because NetRequest can call onError from its background thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ApiExceptions wrapped by NetRequest keep the default ERROR code, so they show
                // the fixed network-failure text.
                if (e.getErrorCode() == ResultCode.ERROR) {
                    Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

/*
 * Handles both outcomes of the e-ticket request in DigitalTicketActivity. It sets the activity's
 * tickets field and its adapter rows, then switches the screen's panels through showLoading or
 * showError. finishRefresh ends every call.
 */
package com.galmetra.bus.consumer.ui.order;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.TicketInfo;
import com.galmetra.bus.consumer.ui.login.LoginActivity;
import com.galmetra.bus.consumer.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The e-ticket page ({result:[TicketInfo], count, cur}) replaces the rows shown; a refusal or a
 * failed request shows the error panel (tap to retry), and an expired login opens the login
 * screen. Either way the list's refresh indicators stop.
 */
class TicketHandler2 extends Handler {

    private final DigitalTicketActivity activity;

    TicketHandler2(DigitalTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            try {
                ApiResponse response = new ApiResponse(new JSONObject(msg.obj.toString()));
                if (response.getResultCode() == 1) {
                    // Data must be a JSON object with a "result" field holding an array. A missing
                    // field or a non-array value throws JSONException and ends in showError, just
                    // as a body that is not JSON does.
                    JSONObject page = new JSONObject(response.getData());
                    List<TicketInfo> tickets = TicketInfo.parseList(new JSONArray(page.getString("result")));
                    activity.tickets = tickets;
                    activity.ticketAdapter.replaceTickets(tickets);
                    activity.ticketAdapter.notifyDataSetChanged();
                    // The loading panel is hidden only on success; every failure path goes through
                    // showError instead.
                    activity.showLoading(false);
                } else {
                    // Only this exact server text opens the login screen; any other refusal shows
                    // just the error panel and the toast.
                    if ("token失效，请重新登录！".equals(response.getMessage())) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                    activity.showError();
                    ToastUtils.showShort(activity, response.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                activity.showError();
            }
        } else {
            activity.showError();
            ToastUtils.showErrorMessage(activity, String.valueOf(msg.obj));
        }
        // Placed after both branches, so the refresh indicators stop on success, refusal, parse
        // error and transport error alike.
        activity.finishRefresh();
    }
}

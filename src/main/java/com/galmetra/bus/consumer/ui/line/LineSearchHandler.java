/*
 * Turns each posted reply into list updates on the search screen: error texts are toasted as they
 * come, and successful bodies are unwrapped from the API envelope before what selects the hot-word
 * or result branch. It writes the activity's hotLines, searchResults and adapters directly. It
 * reads keyword, which SearchTextWatcher keeps as the trimmed box text.
 */
package com.galmetra.bus.consumer.ui.line;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.model.BusRoute;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies for LineSearchActivity. 0: the hot words ("A,B,C"; none hides the hot list). 1: the lines
 * found, shown with the keyword marked, unless the box has been emptied since. -1: a failed
 * request. A refusal is shown; an expired login opens the login screen.
 */
class LineSearchHandler extends Handler {

    private final LineSearchActivity activity;

    LineSearchHandler(LineSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == -1) {
            ToastUtils.showErrorMessage(activity, String.valueOf(msg.obj));
            return;
        }
        try {
            ApiResponse response = new ApiResponse(new JSONObject(msg.obj.toString()));
            // Any result code other than 1 is a refusal; the expired-login text is matched exactly
            // before the toast.
            if (response.getResultCode() != 1) {
                if ("token失效，请重新登录！".equals(response.getMessage())) {
                    activity.gotoLogin();
                }
                ToastUtils.showShort(activity, response.getMessage());
                return;
            }
            String data = response.getData();
            if (msg.what == 0) {
                activity.hotLines.clear();
                // For example "A, ,B," gives A and B; an empty data string gives no words and
                // hides the list.
                for (String word : data.split(",")) {
                    if (word.trim().length() > 0) {
                        activity.hotLines.add(word.trim());
                    }
                }
                activity.hotAdapter.setHotWords(activity.hotLines);
                activity.hotAdapter.notifyDataSetChanged();
                activity.hotLayout.setVisibility(activity.hotLines.isEmpty() ? View.GONE : View.VISIBLE);
            } else if (AppHelper.isValidString(activity.keyword)) {
                // An empty data string counts as no lines, which empties the result list.
                List<BusRoute> routes = AppHelper.isValidString(data)
                        ? BusRoute.parseList(new JSONArray(data)) : new ArrayList<BusRoute>();
                activity.searchResults = routes;
                activity.searchAdapter.setKeyword(activity.keyword);
                activity.searchAdapter.setRoutes(routes);
                activity.searchAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // A malformed body is only printed; the lists keep their previous content.
            e.printStackTrace();
        }
    }
}

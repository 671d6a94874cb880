package com.galmetra.bus.common.db.dao.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmetra.bus.common.model.LineInfo;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.Callback;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.model.ApiResponse;
import com.galmetra.bus.consumer.util.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite lines kept on the device: the list the server holds for the user (the lines
 * collected in the line detail, BusApi.queryCollectionRoutes), saved in the preferences file
 * "favorite_lines" as one JSON array per user id. A read answers from the saved copy at once and
 * asks the server for the current list, which the next read returns.
 */
public class FavoriteRepository {

    private static final String PREFS = "favorite_lines";

    private static FavoriteRepository instance;

    public static synchronized FavoriteRepository getInstance() {
        if (instance == null) {
            instance = new FavoriteRepository();
        }
        return instance;
    }

    /**
     * The saved favourites of userId (empty when none are saved or no one is logged in); with a
     * user, the saved copy is then brought up to date from the server.
     */
    public List<LineInfo> getFavoriteLines(Context context, final String userId) {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<LineInfo> lines = new ArrayList<LineInfo>();
        if (!AppHelper.isValidString(userId)) {
            return lines;
        }
        try {
            JSONArray saved = new JSONArray(prefs.getString(userId, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                lines.add(new LineInfo(saved.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BusApi.queryCollectionRoutes(new Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    ApiResponse reply = new ApiResponse(new JSONObject(response));
                    // a reply for another session (logged out or switched meanwhile) is dropped
                    if (reply.getResultCode() != 1 || !userId.equals(UserProfile.getInstance().getUid())) {
                        return;
                    }
                    JSONArray current = AppHelper.isValidString(reply.getData())
                            ? new JSONArray(reply.getData()) : new JSONArray();
                    for (int i = 0; i < current.length(); i++) {
                        JSONObject line = current.getJSONObject(i);
                        if (line.optJSONArray("feedbackList") == null) {
                            line.put("feedbackList", new JSONArray());
                        }
                    }
                    prefs.edit().putString(userId, current.toString()).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onError(ApiException e) {
            }
        });
        return lines;
    }
}

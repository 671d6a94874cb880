/*
 * Turns the search request's three outcomes into messages on the activity's handler, so parsing
 * and view updates happen where that handler runs.
 */
package com.galmetra.bus.consumer.ui.line;

import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.Callback;

import java.io.IOException;

/** The search results go to LineSearchActivity's handler: 1 with the body, -1 with the error text. */
class SearchLinesCallback implements Callback {

    private final LineSearchActivity activity;

    SearchLinesCallback(LineSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        activity.handler.obtainMessage(1, response).sendToTarget();
    }

    @Override
    public void onFailure(IOException e) {
        // Failures carry the exception's string form, and API errors carry their message or the
        // text "null".
        activity.handler.obtainMessage(-1, String.valueOf(e)).sendToTarget();
    }

    @Override
    public void onError(ApiException e) {
        activity.handler.obtainMessage(-1, String.valueOf(e.getMessage())).sendToTarget();
    }
}

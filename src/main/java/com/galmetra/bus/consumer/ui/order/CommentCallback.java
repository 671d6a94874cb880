/*
 * Passes each of the three Callback outcomes to UserCommentActivity.handler through obtainMessage
 * and sendToTarget, so all view work happens in the handler.
 */
package com.galmetra.bus.consumer.ui.order;

import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.Callback;

import java.io.IOException;

/** The reply to addComment goes to the screen's handler: 0 with the body, -1 with the error text. */
class CommentCallback implements Callback {

    private final UserCommentActivity activity;

    CommentCallback(UserCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        activity.handler.obtainMessage(0, response).sendToTarget();
    }

    @Override
    public void onFailure(IOException e) {
        // A network failure sends the exception's toString (class name plus message). An API error
        // sends only its message, which becomes "null" when missing.
        activity.handler.obtainMessage(-1, String.valueOf(e)).sendToTarget();
    }

    @Override
    public void onError(ApiException e) {
        activity.handler.obtainMessage(-1, String.valueOf(e.getMessage())).sendToTarget();
    }
}

package com.galmetra.bus.consumer.androidquery.callback;

/**
 * The status handed to the app's callbacks: the library's com.androidquery.callback.AjaxStatus of
 * the request, under the app's type.
 */
public class AjaxStatus {

    private final com.androidquery.callback.AjaxStatus status;

    public AjaxStatus(com.androidquery.callback.AjaxStatus status) {
        this.status = status;
    }

    /** The library's status object. */
    public com.androidquery.callback.AjaxStatus getStatus() {
        return status;
    }
}

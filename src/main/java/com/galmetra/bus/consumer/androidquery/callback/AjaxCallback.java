package com.galmetra.bus.consumer.androidquery.callback;

/**
 * android-query's AjaxCallback whose result arrives in callback(String, T, AjaxStatus) with the
 * app's AjaxStatus type. Subclasses override that method; the library's callback calls it.
 */
public class AjaxCallback<T> extends com.androidquery.callback.AjaxCallback<T> {

    @Override
    public final void callback(String url, T object, com.androidquery.callback.AjaxStatus status) {
        callback(url, object, new AjaxStatus(status));
    }

    /**
     * Called on the main thread when the request ends. object is null when it failed.
     */
    public void callback(String url, T object, AjaxStatus status) {
    }
}

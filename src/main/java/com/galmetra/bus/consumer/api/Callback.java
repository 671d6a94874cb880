/*
 * Receives the three outcomes of a NetRequest call: transport failure, raw response body, or an
 * ApiException.
 */
package com.galmetra.bus.consumer.api;

import java.io.IOException;

public interface Callback {
    /**
     * 网络请求落败
     */
    void onFailure(IOException e);

    /**
     * 网络请求成功
     */
    void onSuccess(String  response);

    /**
     * api错误
     */
    void onError(ApiException e);

}

/*
 * Runs an HTTP request off the calling thread and passes its outcome to a Callback. A new plain
 * thread builds the request Callable through RequestBuilder, and RxJava runs it on the IO
 * scheduler. Results are delivered on the Android main thread: the response string goes to
 * onSuccess, an IOException to onFailure, and any other error, wrapped as an ApiException, to
 * onError.
 */
package com.galmetra.bus.consumer.api;

import com.logging.core.Logger;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 网络请求的工具类
 */

public class NetRequest {

    private static final String TAG = "NetUrl";

    /**
     * 执行请求
     *
     * @param url    url地址
     * @param params 参数
     * @param method 请求方式
     * @param client 回调
     */
    public static void execute(final String url, final RequestParams params, final String method, final Callback client) {
        Logger.debug(TAG, "完整url： " + url + "?" + params);
        new Thread() {

            @Override
            public void run() {
                super.run();
                try {
                    // The headFile entry of params is passed separately to the builder, so params
                    // must not be null. An ApiException thrown while building never reaches
                    // RxJava.
                    Observable.fromCallable(RequestBuilder.build(url, method, params, params.getValue("headFile")))
                            //操作放在在IO线程中，操作耗时的工作
                            .subscribeOn(Schedulers.io())
                            //回调放到UI线程中执行
                            .observeOn(AndroidSchedulers.mainThread())
                            //订阅事件处理
                            .subscribe(new Subscriber<String>() {
                                @Override
                                public void onNext(String response) {client.onSuccess(response);}

                                @Override
                                public void onCompleted() {}

                                @Override
                                public void onError(Throwable e) {if (e instanceof java.io.IOException) client.onFailure((java.io.IOException) e); else client.onError(new ApiException(e));}
                            });
                } catch (ApiException e) {
                    // This path calls onError on the background thread, not the main thread, so
                    // callbacks must switch threads themselves, as ToastResponseHandler does.
                    client.onError(e);
                    e.printStackTrace();
                }
            }
        }.start();


    }



}

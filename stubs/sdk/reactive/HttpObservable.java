// A small stand-in for an outside reactive helper library (no part of the app), mapped onto RxJava 1:
// turns a prepared HTTP request into an rx.Observable of its response body.
package reactive;

import java.util.concurrent.Callable;

import rx.Observable;

public final class HttpObservable {

    private HttpObservable() {
    }

    /**
     * The request runs once per subscription, on the subscribing thread; a failure (an IOException
     * for network errors) reaches onError.
     */
    public static Observable<String> create(Callable<String> request) {
        return Observable.fromCallable(request);
    }
}

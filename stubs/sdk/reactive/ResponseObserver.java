// A small stand-in for an outside reactive helper library (no part of the app), mapped onto RxJava 1:
// the subscriber that receives a response.
package reactive;

import rx.Subscriber;

public abstract class ResponseObserver<T> extends Subscriber<T> {
}

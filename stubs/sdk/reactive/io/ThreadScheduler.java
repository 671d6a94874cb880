// A small stand-in for an outside reactive helper library (no part of the app), mapped onto RxJava 1:
// the scheduler for blocking I/O work.
package reactive.io;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class ThreadScheduler {

    private ThreadScheduler() {
    }

    public static Scheduler io() {
        return Schedulers.io();
    }
}

// A small stand-in for an outside reactive helper library (no part of the app), mapped onto RxJava 1:
// a scheduler that runs its work on the Android main thread.
package reactive.android.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class MainScheduler {

    private MainScheduler() {
    }

    /**
     * Work is posted to the main looper's queue, so it runs when that looper next processes
     * messages.
     */
    public static Scheduler mainThread() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }
}

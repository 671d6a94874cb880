package com.galmetra.bus.consumer.crash;

import android.content.Context;

import com.galmetra.bus.consumer.util.PreferenceKeys;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches exceptions no thread handled. The stack trace is saved under "last_uncaught_exception"
 * in the "share_data" preferences, where BusApplication finds it on the next start and reports
 * it; then the exception goes on to the handler that was installed before, which ends the
 * process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Installs this handler in front of the current default one. Calling it again keeps the first
     * saved handler, so the chain never points back at this one.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveTrace(ex);
        } catch (Throwable ignored) {
            // saving must never hide the original exception
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // What the JVM prints when no handler is installed.
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace();
        }
    }

    private void saveTrace(Throwable ex) {
        if (context == null) {
            return;
        }
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        ex.printStackTrace(printer);
        printer.flush();
        // commit, not apply: the process is about to end.
        context.getSharedPreferences(PreferenceKeys.SHARE_DATA_NAME, Context.MODE_PRIVATE).edit()
                .putString(PreferenceKeys.LAST_UNCAUGHT_EXCEPTION, writer.toString())
                .commit();
    }
}

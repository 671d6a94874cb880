// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (not served by any registry).
// Once initialized and given the app's GTIntentService, it tells that service, on the main
// looper, its process id, a client id (system property stub.getui.clientid, or a new random
// one), that it is online, and then any message in system property stub.getui.message (UTF-8
// payload). A test delivers further messages with deliverMessage. There is no network.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private volatile Context appContext;
    private volatile Class<?> userServiceClass;
    private volatile Class<? extends GTIntentService> intentServiceClass;
    private volatile String clientId;
    private int messageCount;
    private boolean announced;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> userPushService) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        userServiceClass = userPushService;
        String given = System.getProperty("stub.getui.clientid");
        if (given != null && given.length() > 0) {
            clientId = given;
        } else if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        // Each start of the app (a new initialize) is told its state again.
        announced = false;
        announce();
    }

    public synchronized void registerPushIntentService(Context context,
                                                       Class<? extends GTIntentService> service) {
        intentServiceClass = service;
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        announce();
    }

    /** The client id, or null before initialize. */
    public String getClientid(Context context) {
        return clientId;
    }

    /** Stand-in only: the service class given to initialize. */
    public Class<?> getUserServiceClass() {
        return userServiceClass;
    }

    /**
     * Stand-in only: delivers a pass-through message with this payload (UTF-8) to the registered
     * GTIntentService on the main looper. False when no service is registered yet.
     */
    public boolean deliverMessage(String payload) {
        return payload != null && deliverMessage(payload.getBytes(Charset.forName("UTF-8")));
    }

    private synchronized boolean deliverMessage(byte[] payload) {
        if (intentServiceClass == null || clientId == null) {
            return false;
        }
        messageCount++;
        Intent intent = event(GTIntentService.EVENT_MESSAGE)
                .putExtra(GTIntentService.EXTRA_VALUE, payload)
                .putExtra(GTIntentService.EXTRA_TASK_ID, "stub-task-" + messageCount)
                .putExtra(GTIntentService.EXTRA_MESSAGE_ID, clientId + "-" + messageCount);
        post(intent);
        return true;
    }

    /** Once both initialize and registerPushIntentService have run. */
    private void announce() {
        if (announced || intentServiceClass == null || clientId == null) {
            return;
        }
        announced = true;
        post(event(GTIntentService.EVENT_PID).putExtra(GTIntentService.EXTRA_VALUE, Process.myPid()));
        post(event(GTIntentService.EVENT_CLIENT_ID).putExtra(GTIntentService.EXTRA_VALUE, clientId));
        post(event(GTIntentService.EVENT_ONLINE).putExtra(GTIntentService.EXTRA_VALUE, true));
        String message = System.getProperty("stub.getui.message");
        if (message != null && message.length() > 0) {
            deliverMessage(message);
        }
    }

    private static Intent event(int kind) {
        return new Intent().putExtra(GTIntentService.EXTRA_EVENT, kind);
    }

    private void post(final Intent intent) {
        final Class<? extends GTIntentService> type = intentServiceClass;
        final Context context = appContext;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GTIntentService service;
                try {
                    service = type.newInstance();
                } catch (InstantiationException e) {
                    throw new IllegalStateException("cannot create " + type.getName(), e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot create " + type.getName(), e);
                }
                service.dispatch(context, intent);
            }
        });
    }
}

// Stand-in for the Getui push SDK's com.igexin.sdk.GTIntentService (not served by any registry):
// the base of the app's receiver of push events. PushManager hands each event to it, either as
// an intent the system delivers to onHandleIntent or, under a host without the push service, by
// calling it directly on the main looper.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {

    static final String EXTRA_EVENT = "com.igexin.sdk.event";
    static final String EXTRA_VALUE = "com.igexin.sdk.value";
    static final String EXTRA_TASK_ID = "com.igexin.sdk.taskid";
    static final String EXTRA_MESSAGE_ID = "com.igexin.sdk.messageid";
    static final int EVENT_PID = 1;
    static final int EVENT_CLIENT_ID = 2;
    static final int EVENT_MESSAGE = 3;
    static final int EVENT_ONLINE = 4;
    static final int EVENT_COMMAND = 5;

    public GTIntentService() {
        super("GTIntentService");
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    @Override
    protected void onHandleIntent(Intent intent) {
        dispatch(this, intent);
    }

    final void dispatch(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_EVENT, 0)) {
            case EVENT_PID:
                onReceiveServicePid(context, intent.getIntExtra(EXTRA_VALUE, 0));
                break;
            case EVENT_CLIENT_ID:
                onReceiveClientId(context, intent.getStringExtra(EXTRA_VALUE));
                break;
            case EVENT_MESSAGE:
                onReceiveMessageData(context, new GTTransmitMessage(
                        intent.getStringExtra(EXTRA_TASK_ID),
                        intent.getStringExtra(EXTRA_MESSAGE_ID),
                        intent.getByteArrayExtra(EXTRA_VALUE)));
                break;
            case EVENT_ONLINE:
                onReceiveOnlineState(context, intent.getBooleanExtra(EXTRA_VALUE, false));
                break;
            case EVENT_COMMAND:
                onReceiveCommandResult(context, new GTCmdMessage(intent.getIntExtra(EXTRA_VALUE, 0)));
                break;
            default:
                break;
        }
    }
}

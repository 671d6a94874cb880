// Stand-in for the Getui push SDK's com.igexin.sdk.PushService (not served by any registry): the
// base of the app's own push service (declared in its manifest), which in the SDK keeps the push
// connection alive. This stand-in has no connection; PushManager delivers messages itself.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

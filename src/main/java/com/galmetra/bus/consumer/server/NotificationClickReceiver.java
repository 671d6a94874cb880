/*
 * Reacts to any broadcast by posting a TabEvent with value 1 on the default EventBus;
 * NotificationReceiver points type 4 notifications at it.
 */
package com.galmetra.bus.consumer.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmetra.bus.consumer.model.event.TabEvent;

import de.greenrobot.event.EventBus;

public class NotificationClickReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        TabEvent event = new TabEvent();
        event.setValue(1);
        EventBus.getDefault().post(event);
    }
}

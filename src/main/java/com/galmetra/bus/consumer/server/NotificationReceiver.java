/*
 * Posts a status-bar notification with a title, text, default sound and auto-cancel, and picks the
 * tap action by type. Type 4 sends a broadcast to NotificationClickReceiver. Any other type opens
 * InfoCenterNewActivity with a "pushInfo" extra of "1".
 */
package com.galmetra.bus.consumer.server;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.sweetAlert.SweetAlertDialog;
import com.galmetra.bus.consumer.ui.center.InfoCenterNewActivity;

import java.util.Date;

/**
 * 推送的广播接受者
 *
 */
@SuppressLint("NewApi")
public class NotificationReceiver extends BroadcastReceiver {

    private String tag = NotificationReceiver.class.getName();
    private Context context;
    private Date startDate;
    private Date endDate;

    private SweetAlertDialog dialog;

    public static String pendingTitle = "";

    public static final String TAB_KEY = "tab";
    public static final String INDEX_KEY = "index";

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    // 推送通知,出现通知栏
    private void showNotification(Context context, String title,
                                  String content, int type) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        Intent notificationIntent = new Intent(context,
                InfoCenterNewActivity.class);
        notificationIntent.putExtra("pushInfo", "1");
        // Together these flags make an existing InfoCenterNewActivity in the task clear the
        // activities above it and receive the intent through onNewIntent, instead of starting a
        // second copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The current time in milliseconds, cut to 32 bits, serves as both request code and
        // notification id, so each call posts its own notification. Two calls in the same
        // millisecond share an id, and the second replaces the first.
        int requestId = (int) (new Date().getTime());

        PendingIntent pendingIntent;
        if (type == 4) {
            Intent intent = new Intent(context, NotificationClickReceiver.class);
            // The request code here is seconds, not milliseconds, and FLAG_UPDATE_CURRENT lets a
            // matching PendingIntent be reused with new extras.
            pendingIntent = PendingIntent.getBroadcast(context, (int) (System.currentTimeMillis()/1000), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            pendingIntent = PendingIntent.getActivity(context, requestId,
                    notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        }
        Notification notification;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.busge_consumer_launcher).setContentTitle(title).setContentText(content).setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setContentIntent(pendingIntent);
        notification = mBuilder.build();

        mNotificationManager.notify(requestId, notification);
    }
}

/*
 * Handles push callbacks from the Getui SDK. Each message payload is parsed as JSON with title,
 * text and type fields. Type 3 clears the stored user profile and opens a login dialog activity;
 * any other type posts a system notification. That notification opens the info center activity, or
 * for type 4 sends a broadcast to a click receiver. The client id reported by the SDK is kept in a
 * static field on the application class, and the remaining callbacks do nothing.
 */
package com.galmetra.bus.consumer.server.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.galmetra.bus.consumer.util.Logger;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.galmetra.bus.consumer.BusApplication;
import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.cache.UserProfile;
import com.galmetra.bus.consumer.server.NotificationClickReceiver;
import com.galmetra.bus.consumer.ui.center.InfoCenterNewActivity;
import com.galmetra.bus.consumer.ui.login.RobLoginDialogActivity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiPushService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {}

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload != null) {
            // Decodes with the platform default charset.
            String data = new String(payload);
            Logger.debug("1111", "推送的消息: " + data);
            JSONObject object;
            String content = "";
            String title = "";
            int type = 0;
            try {
                object = new JSONObject(data);
                // optString yields an empty string for a missing key and optInt yields 0, so a
                // payload with no type falls through to the notification path.
                title = object.optString("title");
                content = object.optString("text");
                type = object.optInt("type");

                Logger.error("1111", "type: " + type);
                if (type == 3) {
                    //清除登录信息
                    UserProfile.getInstance().reset(context);
                    Intent intent = new Intent(context, RobLoginDialogActivity.class);
                    // NEW_TASK is required because the activity is started from a service context,
                    // not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    showNotification(context, title, content, type);
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed, so no notification or logout happens.
                e.printStackTrace();
            }
        }
    }

    // 显示通知
    private void showNotification(Context context, String title, String content, int type) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, InfoCenterNewActivity.class);
        intent.putExtra("pushInfo", "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Casting epoch millis to int keeps only the low 32 bits. The result serves as both
        // request code and notification id, so notifications posted in different milliseconds get
        // separate ids and do not replace each other.
        int timeNow = (int) new Date().getTime();
        PendingIntent pending;
        if (type == 4) { // 点击通知时交给 NotificationClickReceiver 处理
            Intent replyIntent = new Intent(context, NotificationClickReceiver.class);
            // The request code uses seconds. With UPDATE_CURRENT, two type-4 notifications posted
            // in the same second share one PendingIntent.
            pending = PendingIntent.getBroadcast(context,
                    (int) (System.currentTimeMillis() / 1000), replyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // ONE_SHOT lets this intent fire only once.
            pending = PendingIntent.getActivity(context, timeNow, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.busge_consumer_launcher)
                .setContentTitle(title).setContentText(content)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pending);
        Notification notification = mBuilder.build();
        notificationManager.notify(timeNow, notification);
    }

    @Override
    public void onReceiveClientId(Context context, String client_id) {
        Logger.error("1111", "onReceiveClientId -> clientid = " + client_id);
        // Each new client id overwrites the previous one.
        BusApplication.BASE_STRING_EMPTY = client_id;
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {}

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {}
}

/*
 * Downloads a file in the background for each URL given under the "downLoadUrl" extra, shows
 * progress in a notification, and installs the file if it ends in ".apk". onStartCommand stores a
 * DownloadTask keyed by URL and starts a thread running DownloadRunnable. That runnable schedules
 * a ProgressTask on the shared timer and then calls download. The timer polls checkProgress, and
 * the listener sends messages to a DownloadHandler on the main thread, which redraws or cancels
 * the notification. tasks and notifyIds are touched from both the timer thread and the main
 * thread, and the service stops itself once tasks is empty.
 */
package com.galmetra.bus.consumer.server;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.checkUpdate.DownloadTask;
import com.galmetra.bus.consumer.model.checkUpdate.NotificationBean;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.FileDownloader;
import com.galmetra.bus.consumer.util.Logger;
import com.galmetra.bus.consumer.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadServices extends Service {
    /**
     * Android Service, download Android apk file in background.
     *
     */
    private String tag = DownloadServices.class.getSimpleName();
    /**
     * A URL already present here gets a toast instead of a second download; an entry leaves on
     * completion or on MSG_ERROR, after which the same URL can be started again.
     */
    protected Map<String, DownloadTask> tasks;
    private Context context = this;

    protected NotificationManager notificationManager;
    private final int MSG_PROGRESS = 0x0;
    private final int MSG_DONE = 0x1;
    private final int MSG_ERROR = 0x2;
    /**
     * Holds the id from the latest onStartCommand; MSG_DONE cancels the notification by this
     * field, not by the finished task's own id.
     */
    private int notifyId;
    private String appName;

    protected Timer timer;
    /**
     * Polling period for ProgressTask, so the notification changes at most about every 1.5
     * seconds.
     */
    private final int progressIntervalMs = 1500;// ms
    private int firstNotifyId = 10000;
    private List<Integer> notifyIds = new ArrayList<>();

    private String contentText = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        tasks = new HashMap<String, DownloadTask>();
        appName = getString(R.string.app_name);
        Logger.error("appName",appName);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a START_STICKY result, the system may restart the service and pass a null intent,
        // so nothing is started in that case.
        if (intent == null) {
            return START_STICKY;
        }
        Bundle bundle = intent.getExtras();
        // An intent without extras makes getExtras return null, and this line then throws.
        String mUrl = bundle.getString("downLoadUrl");
        Logger.debug(tag,"mUrl:" + mUrl);
        // The id is picked and recorded before the duplicate-URL check, so a repeated URL still
        // appends an entry to notifyIds.
        notifyId = nextNotifyId();
        notifyIds.add(notifyId);
        String notificationText = appName + getString(R.string.begin_load);
        NotificationBean bn = new NotificationBean(this, R.drawable.busge_consumer_launcher,
            notificationText, contentText, System.currentTimeMillis());
        if (!tasks.containsKey(mUrl)) {
            DownloadTask task = new DownloadTask();
            task.setUrl(mUrl);
            task.setTaskId(notifyId);
            task.setNotification(bn);
            tasks.put(mUrl, task);

            //download apk file in background.
            new Thread(new DownloadRunnable(task)).start();
        }else{
            // The duplicate case only shows a toast; the notification built above is not posted.
            ToastUtils.showShort(context,getString(R.string.have_load));
        }
        // The flags argument does not set the restart mode; the base implementation returns
        // START_STICKY or its compatibility form.
        return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
    }
    /**
     * Scans from firstNotifyId while j is below the list size. With 10000 as the start, a list of
     * 3 ids gives 10000 < 3, which is false, so the loop exits at once and 10000 is returned.
     */
    private int nextNotifyId() {
        for (int j = firstNotifyId; j < notifyIds.size(); j++) {
            if (!notifyIds.contains(j)) {
                return j;
            }
        }
        return firstNotifyId;
    }

    @SuppressLint("HandlerLeak")
    class DownloadHandler extends Handler {
        private FileDownloader downloader;

        public DownloadHandler(FileDownloader downloader){
            this.downloader = downloader;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // At 100 the views are left as they were, and the notification is reposted
                    // showing its previous progress.
                    if(msg.arg1 != 100){
                        ((Notification) msg.obj).contentView.setViewVisibility(R.id.pb, View.VISIBLE);
                        ((Notification) msg.obj).contentView.setProgressBar(R.id.pb,100, msg.arg1, false);
                        ((Notification) msg.obj).contentView.setTextViewText(R.id.tv, getString(R.string.load)+ msg.arg1 + "%");
                        ((Notification) msg.obj).contentView.setTextViewText(R.id.file_name, appName+getString(R.string.is_loading));
                    }
                    // arg2 carries the task id, so each task's notification is posted under that
                    // id.
                    notificationManager.notify(msg.arg2, (Notification) msg.obj);
                    Logger.debug(tag, "DOWN_LOADING --> mNotifyId --> " + msg.arg2 + " --> " + msg.arg1 + "%    msg.obj" + msg.obj);
                    break;
                case MSG_DONE:
                    // Queued progress messages are dropped after the cancel, so a late one cannot
                    // post the notification again.
                    notificationManager.cancel(notifyId);
                    removeMessages(MSG_PROGRESS);
                    stopIfIdle();
                    break;
                case MSG_ERROR:
                    removeMessages(MSG_PROGRESS);
                    DownloadTask nt = (DownloadTask) msg.obj;
                    // Removing the URL lets the same download be requested again after a failure.
                    tasks.remove(nt.getUrl());
                    // remove(i) takes an int index here, so it removes by position, not by value.
                    for(int i = 0;i<notifyIds.size();i++){
                        if(nt.getTaskId() == notifyIds.get(i)){
                            notifyIds.remove(i);
                        }
                    }
                    ToastUtils.showShort(context, getString(R.string.error_load));
                    stopIfIdle();
                    break;
            }
        }

        private void stopIfIdle() {
            if (tasks.isEmpty()) {
                // -1 is the value stopSelf() passes itself, so the service stops no matter which
                // start id came last.
                stopSelf(-1); // stopped when no more download task left.
            }
        }
    }

    /**
     * Runs on the service's single Timer thread. Each run asks the downloader for progress and
     * turns each report into handler messages for this one task.
     */
    class ProgressTask extends TimerTask {
        private Handler handler;
        private FileDownloader downloader;
        private FileDownloader.ProgressListener listener;
        private DownloadTask task;

        public ProgressTask(final FileDownloader downloader, Handler handler, DownloadTask task) {
            this.handler = handler;
            this.downloader = downloader;
            this.task = task;
            listener = new FileDownloader.ProgressListener() {
                @Override
                public void onProgress(int processed, int totalSize, File apk) {
                    //totalSize文件总大小，processed已下载的大小，如果为-1时既表明错误
                    int notSize = processed;
                    int msgType = MSG_PROGRESS;
                    if (totalSize > 0){
                        if(processed == totalSize){
                            msgType = MSG_PROGRESS;
                            notSize = 100;
                            handler.obtainMessage(msgType, notSize , task.getTaskId(), task.getNotification()).sendToTarget();
                        }else{
                            // The right side is integer arithmetic, so the fraction is lost before
                            // the float conversion: 1000 of 3000 bytes gives 100000 / 3000 = 33.
                            float progress = processed * 100 / totalSize;
                            msgType = MSG_PROGRESS;
                            notSize = (int) progress;
                            handler.obtainMessage(msgType, notSize , task.getTaskId(), task.getNotification()).sendToTarget();
                        }
                    }else if (totalSize == 0){
                        msgType = MSG_PROGRESS;
                        notSize = 0;
                        handler.obtainMessage(msgType, notSize , task.getTaskId(), task.getNotification()).sendToTarget();
                    }else{
                        cancel();
                        handler.obtainMessage(MSG_ERROR, task).sendToTarget();
                    }

                    //文件下载完毕后调用安装
                    if (totalSize > 0 && apk != null && totalSize == (int) apk.length()) {
                        cancel();

                        // This is sent after the 100% progress message, so the handler processes
                        // that message first and then cancels the notification.
                        handler.obtainMessage(MSG_DONE, apk).sendToTarget();
                        String fileName = apk.getName();
                        // Takes the text from the last dot, so "app.apk" gives ".apk". A name with
                        // no dot makes lastIndexOf return -1, and substring throws. The match is
                        // case-sensitive.
                        String substring = fileName.substring(fileName.lastIndexOf("."), fileName.length());
                        if (substring.equals(".apk")) {
                            //最后调用安装操作
                            downloader.installApk(context,apk);
                        }

                        // The URL is freed here on the timer thread, not in the handler.
                        tasks.remove(task.getUrl());
                        for(int i = 0;i<notifyIds.size();i++){
                            if(task.getTaskId() == notifyIds.get(i)){
                                notifyIds.remove(i);
                            }
                        }
                        Logger.debug(tag, "DOWN_COMPLETE ==> totalSize ==> " + totalSize);
                    }
                }
            };
        }

        public void run() {
            downloader.checkProgress(listener);
        }
    }
    /**
     * Built on the caller's thread, so its DownloadHandler binds to that looper, while run
     * executes on the new thread.
     */
    class DownloadRunnable implements Runnable {
        private FileDownloader downloader;
        private Handler handler;
        private TimerTask tr;
        private DownloadTask task;
        public DownloadRunnable(DownloadTask task) {
            downloader = new FileDownloader();
            handler = new DownloadHandler(downloader);
            this.task = task;
            tr = new ProgressTask(downloader, handler, task);
        }
        public void run() {
            // Polling starts with no delay, before download is called, and shares the one timer
            // with every other task.
            timer.schedule(tr, 0, progressIntervalMs);//时间为：毫秒，间隔1.5秒
            String downloadUrl = task.getUrl();
            String storagePath =AppHelper.getDownloadsPath();
            downloader.download(downloadUrl, storagePath);
        }
    }
}

/*
 * Groups what DownloadServices tracks for one download: the URL that keys its tasks map, the id
 * used as notification id and in notifyIds, and the notification that progress messages update.
 */
package com.galmetra.bus.consumer.model.checkUpdate;

import android.app.Notification;

public class DownloadTask {
    private Notification notification;
    private int taskId;
    private String url;
    public Notification getNotification() {
        return notification;
    }
    public void setNotification(Notification notification) {
        this.notification = notification;
    }
    public int getTaskId() {
        return taskId;
    }
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
}

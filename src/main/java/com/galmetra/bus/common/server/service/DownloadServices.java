/*
 * Runs downloads as a started service. Each start command reads a URL and a type from the intent,
 * reserves a notification id and builds a notification for types 2 and 3. Unless the URL is
 * already in the task map, it records a DownloadInfo and hands it to a DownloadRunnable on a new
 * thread. The task map and the list of used notification ids are shared across commands. onCreate
 * must run before any command because it creates the map, the notification manager and the timer.
 */
package com.galmetra.bus.common.server.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.galmetra.bus.common.util.Logger;
import com.galmetra.bus.common.util.ToastUtils;
import com.galmetra.bus.common.model.DownloadInfo;
import com.galmetra.bus.common.model.NotificationBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
*
* 下载服务
*/
public class DownloadServices extends Service {

   String TAG="DownloadServices";
   Context context=this;
   protected Timer timer;
   protected NotificationManager notificationManager;
   /**
    * Keyed by download URL; if the key is present, a repeat request for that URL only shows a
    * toast.
    */
   protected Map downloadTasks;
   
   private final int statusIdle = 0;
   private final int statusRunning = 1;
   private final int statusDone = 2;
   
   private final int retryDelayMs = 1500;
   
   /**
    * Lowest notification id handed out; onStartCommand's parameter of the same name hides this
    * field there and is not used for ids.
    */
   private int startId = 10000;
   List notifyIds=new ArrayList<Integer>();
   
   int notifyId;
   private String fileName="";
   String appName;

   
     /**
      * 获取执行通知栏消息的id（从startId起第一个未被占用的id）
      */
     private int  nextNotifyId(){
          // Tries startId through startId+size, one more candidate than there are stored ids, so
          // at least one is free; e.g. used {10000,10001} gives 10002, used {10001} gives 10000.
          for(int id=startId;id<=startId+notifyIds.size();id++){
              if(!notifyIds.contains(id)){
                  return id;
              }
          }
          return startId;
     }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer=new Timer();
        notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        downloadTasks=new HashMap();
        appName = getString(com.galmetra.bus.common.StringRes.app_name);
        Logger.info("appName", appName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 开始下载
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
        // The system can pass a null intent when it restarts the service, and then there is
        // nothing to download.
        if(intent==null){
            return super.onStartCommand(intent, flags, startId);
        }
        // Callers must supply a downLoadUrl extra; an intent with no extras makes getExtras()
        // return null.
        String mUrl=intent.getExtras().getString("downLoadUrl");
        // Type 2 or 3 selects the notification icon; any other value, including the default 0,
        // leaves builder null.
        int pressWho = intent.getIntExtra("type", 0);

        Logger.info("lantish", "downloadType"+pressWho);
        Logger.debug(TAG, "mUrl:"+mUrl);
        NotificationBean builder = null;
        // The id is reserved before the duplicate-URL check, so it is added to notifyIds even when
        // the URL is already downloading.
        notifyId=nextNotifyId();
        notifyIds.add(notifyId);
        String contentTitle 		= appName + getString(com.galmetra.bus.common.StringRes.begin_load);
        if(pressWho == 3){
        	int iconId 					= com.galmetra.bus.common.NotificationIconRes.busge_consumer_launcher; // 图标
            builder = new NotificationBean(this, iconId, contentTitle, fileName, System.currentTimeMillis());
        }else if(pressWho == 2){
	        int iconId 					= com.galmetra.bus.common.NotificationIconRes.busge_launcher; // 图标
	        builder = new NotificationBean(this, iconId, contentTitle, fileName, System.currentTimeMillis());
        }
        
        Logger.debug(TAG, "NotifyId = " + notifyId+ "  fileName:"+fileName);
        
        if(downloadTasks.containsKey(mUrl)){
                 ToastUtils.show(context, (CharSequence) getString(com.galmetra.bus.common.StringRes.have_load));
        }else{
	       DownloadInfo info = new DownloadInfo();
	       info.setUrl(mUrl);// 下载地址     
	       info.setNotifyId(notifyId);// 通知栏id
	       // Null here when the type was neither 2 nor 3.
	       info.setNotification(builder);
	       downloadTasks.put(mUrl, info);// 加入下载队列
	       
           // The download runs off the main thread; the runnable gets the service and the info
           // carrying the URL, the id and the notification.
           DownloadRunnable downLoadRunnable = new DownloadRunnable(this,info);
           Thread downloadThread = new Thread(downLoadRunnable);
           downloadThread.start();
       } 
       return super.onStartCommand(intent, flags, startId);
    }
}

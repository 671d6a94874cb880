/*
 * Builds a download notification with the given icon, ticker text and time. Tapping it clears it,
 * and its content view is a RemoteViews layout whose file-name text view shows the given name.
 */
package com.galmetra.bus.common.model;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import com.galmetra.bus.common.IdRes;
import com.galmetra.bus.common.LayoutRes;

/**
 *通知栏下载通知业务实体 
 */
public class NotificationBean extends Notification {
    private Context context; 
    public NotificationBean(Context context, int icon,  
            CharSequence tickerText, String fileName,long when) {  
        super(icon, tickerText, when);  
        this.context = context;
        this.flags=FLAG_AUTO_CANCEL;//点击后自动清除
        // The notification system inflates this layout outside the app, so RemoteViews needs the
        // package name to find the layout resource.
        contentView = new RemoteViews(this.context.getPackageName(),  
                LayoutRes.remote_view);  
        contentView.setTextViewText(IdRes.file_name, fileName);
    }  
}

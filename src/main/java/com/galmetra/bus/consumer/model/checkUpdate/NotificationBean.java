/*
 * Builds a notification whose content is the custom remote_view layout, showing a file name in it
 * and set to clear itself when tapped. DownloadServices later fills the same layout's progress bar
 * and texts.
 */
package com.galmetra.bus.consumer.model.checkUpdate;

import android.app.Notification;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.galmetra.bus.consumer.R;

public class NotificationBean extends Notification{
    private Context context;

    private ImageView imageView;
    public NotificationBean(Context context, int icon, CharSequence tickerText, String fileName, long when){
        super(icon, tickerText, when);
        this.context = context;
        // Assignment replaces any flags the base constructor set, rather than adding to them.
        this.flags = Notification.FLAG_AUTO_CANCEL;
        //用自己定义的远程布局，
        contentView = new RemoteViews(context.getPackageName(), R.layout.remote_view);
        // The fileName argument is only this initial label; progress updates overwrite the same
        // view.
        contentView.setTextViewText(R.id.file_name, fileName);
    }

}

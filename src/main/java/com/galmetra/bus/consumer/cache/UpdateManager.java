package com.galmetra.bus.consumer.cache;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.server.DownloadServices;
import com.galmetra.bus.consumer.util.AppHelper;
import com.galmetra.bus.consumer.util.AppUtility;

/**
 * Holds the result of the last update check (BusApplication at start, the settings screen on
 * demand) and offers the update. forced is true while a newer version than the installed one is
 * known; version is the server's version code, apkUrl the path of the package and content the
 * release notes.
 */
public class UpdateManager {

    private static final UpdateManager instance = new UpdateManager();

    private boolean forced;
    private String version = "";
    private String apkUrl = "";
    private String content = "";

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Shows the update dialog for the given version with the release notes. Accepting starts
     * DownloadServices, which downloads the package from apkUrl (a relative path is resolved
     * against the server) and installs it. type is the app type the check was made for (3 = this
     * app); the dialog is the same for every type.
     */
    public void showUpdateDialog(String version, final Context context, int type, String content) {
        String title = context.getString(R.string.now_update);
        if (AppHelper.isValidString(version)) {
            title += " " + version;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(AppHelper.isValidString(content) ? content : "")
                .setNegativeButton(R.string.close, null)
                .setPositiveButton(R.string.define, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(context);
                    }
                })
                .create()
                .show();
    }

    private void startDownload(Context context) {
        String url = AppUtility.buildApiUrl(apkUrl);
        if (!AppHelper.isValidString(url)) {
            return;
        }
        Intent intent = new Intent(context, DownloadServices.class);
        intent.putExtra("downLoadUrl", url);
        context.startService(intent);
    }
}

package com.galmetra.bus.consumer.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Downloads one file over HTTP into a directory (download, which blocks until done) while
 * another thread polls the progress (checkProgress). Also installs a downloaded APK.
 */
public class FileDownloader {

    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static final String ACTION_INSTALL_STATUS =
            "com.galmetra.bus.consumer.action.INSTALL_STATUS";

    /**
     * Progress as checkProgress reports it.
     */
    public interface ProgressListener {
        /**
         * processed = bytes written so far. totalSize = the file's size, 0 while it is not known
         * yet, -1 after an error. apk = the finished file, null until the download is complete.
         */
        void onProgress(int processed, int totalSize, File apk);
    }

    private volatile int processed;
    private volatile int totalSize;
    private volatile File result;

    /**
     * Downloads url into dir and returns when it is done or failed. The file is named after the
     * server's Content-Disposition or the last segment of the URL; a name without extension gets
     * ".apk" when the server sends a package. The data goes to a ".part" file that is renamed
     * once complete, so a half-written file never carries the final name.
     */
    public void download(String url, String dir) {
        processed = 0;
        totalSize = 0;
        result = null;
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                totalSize = -1;
                return;
            }
            File folder = new File(dir);
            if (!folder.exists() && !folder.mkdirs()) {
                totalSize = -1;
                return;
            }
            File target = new File(folder, fileName(connection));
            File part = new File(folder, target.getName() + ".part");
            long length = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int count;
            int done = 0;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                processed = done;
            }
            out.close();
            out = null;
            if (length > 0 && done != length) {
                part.delete();
                totalSize = -1;
                return;
            }
            if (target.exists()) {
                target.delete();
            }
            if (!part.renameTo(target)) {
                totalSize = -1;
                return;
            }
            // Published in this order so a poll never sees the file with a wrong size.
            result = target;
            totalSize = done;
        } catch (IOException e) {
            totalSize = -1;
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reports the current progress to listener on the calling thread.
     */
    public void checkProgress(ProgressListener listener) {
        int total = totalSize;
        File file = total > 0 ? result : null;
        listener.onProgress(total > 0 ? total : processed, total, file);
    }

    /**
     * Hands apk to the system installer, which asks the user to confirm. From Android 7 on, apps
     * may not pass file:// addresses, so the package is streamed into an installer session.
     */
    public void installApk(Context context, File apk) {
        if (apk == null || !apk.exists()) {
            return;
        }
        Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (Build.VERSION.SDK_INT < 24) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), APK_TYPE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
            return;
        }
        PackageInstaller.Session session = null;
        try {
            PackageInstaller installer = app.getPackageManager().getPackageInstaller();
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            session = installer.openSession(sessionId);
            InputStream in = new FileInputStream(apk);
            OutputStream out = session.openWrite(apk.getName(), 0, apk.length());
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                session.fsync(out);
            } finally {
                close(in);
                close(out);
            }
            IntentFilter filter = new IntentFilter(ACTION_INSTALL_STATUS);
            InstallStatusReceiver receiver = new InstallStatusReceiver();
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(receiver, filter);
            }
            Intent status = new Intent(ACTION_INSTALL_STATUS).setPackage(app.getPackageName());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 31) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent pending = PendingIntent.getBroadcast(app, sessionId, status, flags);
            session.commit(pending.getIntentSender());
        } catch (IOException e) {
            if (session != null) {
                session.abandon();
            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Shows the system's confirmation screen when the installer asks for it, and stops listening
     * once the installation has ended.
     */
    private static class InstallStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                    PackageInstaller.STATUS_FAILURE);
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (confirm != null) {
                    confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(confirm);
                }
            } else {
                context.unregisterReceiver(this);
            }
        }
    }

    private static String fileName(HttpURLConnection connection) {
        String name = null;
        String disposition = connection.getHeaderField("Content-Disposition");
        if (disposition != null) {
            int index = disposition.toLowerCase().indexOf("filename=");
            if (index >= 0) {
                name = disposition.substring(index + "filename=".length()).trim();
                int end = name.indexOf(';');
                if (end >= 0) {
                    name = name.substring(0, end).trim();
                }
                name = name.replace("\"", "");
            }
        }
        if (name == null || name.length() == 0) {
            // The address after redirects.
            String path = connection.getURL().getPath();
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception ignored) {
            // keep the raw name
        }
        // Never let a name reach outside the directory.
        name = name.replace('/', '_').replace('\\', '_');
        if (name.length() == 0 || name.equals(".") || name.equals("..")) {
            name = "download";
        }
        if (name.indexOf('.') < 0) {
            String type = connection.getContentType();
            if (type == null || type.startsWith(APK_TYPE)
                    || type.startsWith("application/octet-stream")) {
                name += ".apk";
            } else {
                name += ".bin";
            }
        }
        return name;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}

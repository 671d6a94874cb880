package com.galmetra.bus.consumer.util;

import android.content.Context;
import android.os.Environment;

import com.galmetra.bus.consumer.BusApplication;

import java.io.File;

/**
 * Directories the app writes its own files to.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * The directory for photos taken or cut for the avatar (created if missing): the app's own
     * Pictures folder on external storage, or "photos" in its internal files when there is none.
     */
    public static String getPhotoDir() {
        Context context = BusApplication.getInstance();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "photos");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}

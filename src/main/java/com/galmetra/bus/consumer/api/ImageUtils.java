/*
 * Helpers for sizing and recognising images with Android's BitmapFactory. The Rect methods
 * estimate memory at two bytes per pixel against a 5 MB cap. calculateInSampleSize picks an
 * integer scale ratio. The isImage overloads turn byte arrays and file paths into streams for the
 * stream version, which reads only the header bounds.
 */
package com.galmetra.bus.consumer.api;

import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 判断
 */

public final class ImageUtils {

    // 5MB
    static final int MAX_MEMORY = 5242880;



    public static boolean isWithinMemoryLimit(Rect rect) {
        // Note: we use 2 bytes per pixel.
        return (rect.width() * rect.height() * 2) <= MAX_MEMORY;
    }

    /**
     * Counts whole 5 MB blocks, rounded down, with a minimum of 1: a 2000x1500 rect needs
     * 6,000,000 bytes, and 6,000,000 / 5,242,880 is about 1.14, giving 1.
     */
    public static int estimateMegabytes(Rect rect) {
        double size = ((double) rect.width() * rect.height() * 2);
        double sizeMb = (size / MAX_MEMORY);
        return sizeMb >= 1 ? (int) sizeMb : 1;
    }

    public static int calculateInSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int result = 1;
        if (height != 0 && width != 0) {
            // Integer division; take the larger ratio for each orientation, then the smaller of
            // the two: width 100, height 200, max 400x800 gives min(max(4, 4), max(8, 2)) = 4. A
            // zero width or height keeps 1.
            result = Math.min(Math.max(maxWidth / width, maxHeight / height), Math.max(maxHeight / width, maxWidth / height));
        }
        return result;
    }

    public static boolean isImage(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        return isImage(bais);
    }

    /**
     * 判断指定inputstream是否是图片
     *
     * @param inputStream 输入流
     * @return true--是图片  false--不是图片
     */
    public static boolean isImage(InputStream inputStream) {
        boolean result = false;
        if (inputStream != null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Only the dimensions are read; no pixel memory is allocated.
            opt.inJustDecodeBounds = true;
            if (!(inputStream instanceof BufferedInputStream)) {
                inputStream = new BufferedInputStream(inputStream);
            }
            BitmapFactory.decodeStream(inputStream, null, opt);
            try {
                // The stream is closed here whatever the decode result, so callers must not reuse
                // it.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A stream that BitmapFactory cannot decode leaves the out dimensions non-positive,
            // which gives false.
            result = opt.outHeight > 0 && opt.outWidth > 0;
        }
        return result;
    }

    /**
     * 判断指定路径是否是图片
     *
     * @param filePath 文件路径
     * @return true--是图片  false--不是图片
     */
    public static boolean isImage(String filePath) {
        boolean result = false;
        try {
            // A missing file is logged and reported as false.
            result = isImage(new FileInputStream(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}

/*
 * Makes a downscaled, upright JPEG copy of an image file whose longest side is at most MAX_SIDE
 * pixels. processImage first reads only the image bounds, then decodes with a power-of-two sample
 * size. It then applies one matrix that combines exact scaling with the EXIF rotation from
 * readRotation, and writes the result to a timestamped file in the temp directory. After the null
 * check, any failure returns the original path instead of throwing.
 */
package com.galmetra.bus.consumer.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片预处理：按比例缩小、按 EXIF 方向转正，另存为 JPEG 副本。
 * Runs on a worker thread. The source file is left untouched.
 */
public class ImageProcessor {

    /** 处理后图片的最长边(px) */
    private static final int MAX_SIDE = 1280;
    /**
     * Quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * Writes a scaled, upright copy of the image into the temp directory.
     *
     * @return the copy's path; the source path when the image cannot be decoded or written, and
     * "" for a null path
     */
    public static String processImage(String path) {
        if (path == null) {
            return "";
        }
        File source = new File(path);
        if (!source.exists()) {
            return path;
        }
        // A bounds-only decode fills outWidth and outHeight without allocating pixels;
        // non-positive values mean the file could not be read as an image.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return path;
        }

        // Power-of-two sampling gets near the target cheaply; the exact scale follows below.
        int sample = 1;
        // Doubles the sample while halving once more still leaves the longest side at or above
        // MAX_SIDE. For 4000x3000, 4000/2 = 2000 passes and 4000/4 = 1000 stops, so sample is 2
        // and the decode is about 2000x1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }

        Matrix matrix = new Matrix();
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Finishes the scale exactly: for the 2000-pixel side above, 1280 / 2000 = 0.64 gives
        // 1280x960. The rotation is appended after scaling in the same matrix.
        if (longest > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longest;
            matrix.postScale(scale, scale);
        }
        int rotation = readRotation(path);
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            // createBitmap can return the source itself, so the source is recycled only when a new
            // bitmap was made.
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        File target = new File(System.getProperty("java.io.tmpdir"),
                "processed_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            // Runs after the return inside the try as well, so the decoded bitmap is freed whether
            // compress succeeds, fails or throws.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return target.getAbsolutePath();
    }

    /**
     * Maps only the three pure rotation orientations to degrees; mirrored, normal or missing
     * values, and an unreadable file, give 0.
     */
    private static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}

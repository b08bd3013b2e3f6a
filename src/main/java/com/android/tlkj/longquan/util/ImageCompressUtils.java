/*
 * Makes smaller copies of pictures for upload. It first reads only the picture's bounds. It then
 * picks a power-of-two sample size, so the decoded longest side is at most 1280 px. The decoded
 * bitmap is saved as a JPEG at quality 80 in the cache folder "compress". The original file is
 * returned when the picture cannot be decoded or the copy cannot be written.
 */
package com.android.tlkj.longquan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCompressUtils {
    private static final int MAX_SIDE = 1280;

    /**
     * A smaller JPEG copy of the picture for upload (longest side at most 1280 px), in the cache
     * folder; the picture itself when it cannot be read.
     */
    public static File getFile(Context context, String path) {
        File source = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For a longest side of 4000 px: 4000 > 1280 and 2000 > 1280, but 1000 is not, so the
        // sample becomes 4. An unreadable file leaves the bounds at -1, so the sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return source;
        }
        File dir = new File(context.getCacheDir(), "compress");
        dir.mkdirs();
        // Only the last extension is replaced: "a.png" becomes "a.jpg". Two sources with the same
        // name overwrite each other's copy.
        File target = new File(dir, source.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return target;
        } catch (IOException e) {
            return source;
        } finally {
            // Runs after both the success and the failure return, so the bitmap is always freed.
            bitmap.recycle();
        }
    }
}

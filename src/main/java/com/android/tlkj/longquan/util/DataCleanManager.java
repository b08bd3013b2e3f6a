/*
 * Measures and empties two folders: the app's internal cache and its external cache.
 * getTotalCacheSize adds up the lengths of every file under both folders and formats the total.
 * clearAllCache deletes everything inside them but leaves the two folders themselves. A missing
 * external cache counts as 0 bytes and is skipped.
 */
package com.android.tlkj.longquan.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The size of the app's cache folders (internal and external) and their clearing.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) {
        long size = size(context.getCacheDir()) + size(context.getExternalCacheDir());
        // Units switch at 1024 and 1024*1024 bytes; 1536 bytes prints as "1.50KB".
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2fKB", size / 1024.0);
        }
        return String.format(Locale.CHINA, "%.2fMB", size / 1024.0 / 1024.0);
    }

    public static void clearAllCache(Context context) {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    private static long size(File file) {
        if (file == null) {
            return 0;
        }
        // listFiles gives null for a plain file, so its length is counted; a folder adds up its
        // children recursively.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }

    private static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied before delete is called, because a folder can only be deleted
            // once it is empty.
            clear(child);
            child.delete();
        }
    }
}

package com.android.tlkj.longquan.data;

import android.content.Context;

import java.io.File;

/**
 * Data the app keeps in files under its cache folder.
 */
public class DataCache<T> {

    /** Forgets everything cached. */
    public void delete(Context context) {
        File[] files = new File(context.getCacheDir(), "data_cache").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

package com.android.tlkj.longquan.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtils {
    private static final Gson gson = new Gson();

    /** The reply parsed into the type, or null when it is not such JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            Log.e("GsonUtils", "cannot parse " + json, e);
            return null;
        }
    }
}

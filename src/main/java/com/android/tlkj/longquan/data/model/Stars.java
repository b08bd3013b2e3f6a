/*
 * Turns a JSON string into a list of Star entries by reading it as this GsonEntity subclass.
 */
package com.android.tlkj.longquan.data.model;

import com.google.gson.Gson;

import java.util.ArrayList;

public class Stars extends GsonEntity<Star> {
    public static ArrayList<Star> fromJson(String json) {
        // Gson returns null for empty input, and getDataList would then throw.
        Stars stars = new Gson().fromJson(json, Stars.class);
        return stars.getDataList();
    }
}

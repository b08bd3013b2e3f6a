package com.android.tlkj.longquan.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A reply {code, message, result[]} whose list is read with getDataList.
 */
public class GsonEntity<T> extends BaseModel {
    @SerializedName("result")
    private ArrayList<T> dataList;

    public ArrayList<T> getDataList() {
        return dataList;
    }
}

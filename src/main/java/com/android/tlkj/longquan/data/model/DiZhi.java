package com.android.tlkj.longquan.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A store where redeemed gifts are picked up.
 */
public class DiZhi {
    public String id;
    public String title;
    public String addr;
    /** Distance in km. */
    public String dis;
    /** "0" when the store has only the mobile number mob. */
    public String tel;
    public String mob;

    public static class DiZhiResult extends BaseModel {
        @SerializedName("result")
        public List<DiZhi> list;
    }
}

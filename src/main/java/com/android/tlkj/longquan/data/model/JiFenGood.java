package com.android.tlkj.longquan.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A gift of the points mall.
 */
public class JiFenGood implements Serializable {
    public String gid;
    public String gtitle;
    public String gsummary;
    public String gstartdt;
    public String genddt;
    /** The points one costs. */
    public String gneedscore;
    public String gcashcount;
    public String ctitle;
    /** The picture, a full URL. */
    public String gpic;

    public static class JiFenGoodResult extends BaseModel {
        @SerializedName("result")
        public List<JiFenGood> list;
    }
}

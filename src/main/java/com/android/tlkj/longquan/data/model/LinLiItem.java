package com.android.tlkj.longquan.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A post on the neighbours' boards, with its first replies.
 */
public class LinLiItem implements Serializable {
    public String bbsid;
    public String bordname;
    public String summary;
    /** The post's picture, a full URL. */
    public String pic;
    public String pubdt_str;
    public int replycount;
    public Publisher publishermodel;
    public List<Reply> replylist;

    /** The resident who wrote a post or reply. */
    public static class Publisher implements Serializable {
        public String photo;
        public String yzxm;
        public String sex;
        public String yzzh;
    }

    public static class Reply implements Serializable {
        public String summary;
        public Publisher publishermodel;
    }

    public static class LinLiItemResult extends BaseModel {
        @SerializedName("result")
        public List<LinLiItem> list;
    }
}

/*
 * A notice with id, title, content, author and pubdt_str, all strings. It is Serializable, and
 * NewsHeaderResult maps the reply's result array to list through BaseModel.
 */
package com.android.tlkj.longquan.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A notice of the property management.
 */
public class NewsHeader implements Serializable {
    public String id;
    public String title;
    public String content;
    public String author;
    public String pubdt_str;

    public static class NewsHeaderResult extends BaseModel {
        @SerializedName("result")
        public List<NewsHeader> list;
    }
}

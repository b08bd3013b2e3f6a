/*
 * A board with an id, a name and a title. LinLiTypeResult maps the envelope's result array to list
 * and inherits code, message and isValid.
 */
package com.android.tlkj.longquan.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A board of the neighbours' posts.
 */
public class LinLiType {
    public String id;
    public String name;
    public String title;

    public static class LinLiTypeResult extends BaseModel {
        @SerializedName("result")
        public List<LinLiType> list;
    }
}

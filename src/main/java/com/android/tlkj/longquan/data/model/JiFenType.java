/*
 * A points-mall category id and title. JiFenTypeResult maps the reply's result array to list and
 * inherits code, message and isValid from BaseModel.
 */
package com.android.tlkj.longquan.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A category of the points mall.
 */
public class JiFenType {
    public String ccatgoryid;
    public String ctitle;

    public static class JiFenTypeResult extends BaseModel {
        @SerializedName("result")
        public List<JiFenType> list;
    }
}

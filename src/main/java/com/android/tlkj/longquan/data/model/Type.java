/*
 * Holds one id, title and name option, and nests TypeResult, whose list is filled from the result
 * key.
 */
package com.android.tlkj.longquan.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Type {

    /**
     * id
     * title
     */
    public String id;
    public String title;
    public String name;


    public class TypeResult extends BaseModel {
        @SerializedName( "result" )
        public List<Type> list;
    }


}

/*
 * Getters only; no constructor or setter assigns the fields, so they are filled by reflection or
 * stay null.
 */
package com.android.tlkj.longquan.data.model;

/**
 * 中医师
 */
public class DoctorBean {
    private String id;
    private String name;
    /** HTML */
    private String contents;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContents() {
        return contents;
    }
}

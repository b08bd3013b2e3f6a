package com.android.tlkj.longquan.data.model;

/**
 * The reply of api/post_OpenDoor.ashx.
 */
public class OpenResult {
    private String msg;

    public String getMsg() {
        return msg;
    }
}

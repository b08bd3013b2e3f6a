package com.android.tlkj.longquan.data.model;

import java.util.List;

/**
 * The server's reply envelope {code, message, result}: code 1 is success.
 */
public class DataResult<T> {
    private int code;
    private String message;
    private List<T> result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getResult() {
        return result;
    }
}

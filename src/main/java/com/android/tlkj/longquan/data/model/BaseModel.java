package com.android.tlkj.longquan.data.model;

import java.io.Serializable;

/**
 * The server's reply envelope {code, message, result}; subclasses map "result".
 */
public class BaseModel implements Serializable {
    public int code;
    public String message;

    public boolean isValid() {
        return code == 1;
    }
}

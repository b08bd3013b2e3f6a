package com.android.tlkj.longquan.data.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A neighbours' post this device has opened, and whether its resident has agreed with it.
 */
@Table(name = "LocalLinq")
public class LocalLinq extends Model {
    @Column(name = "bbsid")
    public String bbsid;
    @Column(name = "isAgree")
    public int isAgree;
}

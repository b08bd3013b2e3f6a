package com.android.tlkj.longquan.data.model;

/**
 * What a volunteer event's QR code holds: {"bbsid": ...}.
 */
public class QRCodeInfoBean {
    private String bbsid;

    public String getBbsid() {
        return bbsid;
    }
}

/*
 * Getters only, so the fields are set by reflection or stay null. MyEventBean extends this class,
 * and AllEventAdapter shows its title and enddate.
 */
package com.android.tlkj.longquan.data.model;

/**
 * 志愿活动
 */
public class AllEventBean {
    private String bbsid;
    private String title;
    private String content;
    private String enddate;

    public String getBbsid() {
        return bbsid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getEnddate() {
        return enddate;
    }
}

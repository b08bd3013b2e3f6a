/*
 * A mutable pair of display strings for one booking day. Date and weekday are set separately, so
 * nothing here checks that they agree.
 */
package com.android.tlkj.longquan.data.model;

/**
 * 预约日期: "MM-dd" and its weekday
 */
public class ReserveDate {
    private String date;
    private String weekday;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }
}

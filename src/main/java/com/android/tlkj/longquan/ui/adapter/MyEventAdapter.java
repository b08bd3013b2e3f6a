/*
 * Adds nothing to AllEventAdapter and only passes the Activity on to it.
 */
package com.android.tlkj.longquan.ui.adapter;

import android.app.Activity;

/**
 * 我的志愿活动列表适配器
 */
public class MyEventAdapter extends AllEventAdapter {
    public MyEventAdapter(Activity context) {
        super(context);
    }
}

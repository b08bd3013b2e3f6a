package com.android.tlkj.longquan.data.model;

/**
 * 我报名的志愿活动
 */
public class MyEventBean extends AllEventBean {
}

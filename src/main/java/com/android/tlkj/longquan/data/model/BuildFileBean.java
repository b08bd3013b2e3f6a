package com.android.tlkj.longquan.data.model;

/**
 * 装修资料（已提交的一份）
 */
public class BuildFileBean {
}

package com.android.tlkj.longquan.update;

/**
 * The newest version the server offers: the "updateInfo" object of api/get_checkversion.ashx.
 */
public class UpdateInfo {
    public String appName;
    public String appDescription;
    public String packageName;
    public int versionCode;
    public String versionName;
    public String apkUrl;
    UpdateParam updateParam;

    public void setUpdateParam(UpdateParam updateParam) {
        this.updateParam = updateParam;
    }
}

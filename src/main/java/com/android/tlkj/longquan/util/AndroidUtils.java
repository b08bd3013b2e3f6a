/*
 * Reads facts about the installed app from the package manager; getVersion returns an empty string
 * when the app's own package cannot be found.
 */
package com.android.tlkj.longquan.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtils {

    /** The installed version's name, e.g. "1.0". */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

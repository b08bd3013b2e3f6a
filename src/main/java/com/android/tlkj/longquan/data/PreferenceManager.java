package com.android.tlkj.longquan.data;

import android.content.Context;

/**
 * The values LoginActivity and HomeActivity keep in SharedPreferences.
 */
public class PreferenceManager {

    /** The id of the resident's project (community), written at login under "xmid". */
    public static String getXMID(Context context) {
        return context.getSharedPreferences("xmid", Context.MODE_PRIVATE).getString("xmid", "");
    }

    public static boolean isSavePwd(Context context) {
        return context.getSharedPreferences("savePwd", Context.MODE_PRIVATE).getBoolean("savePwd", false);
    }
}

/*
 * Stand-in for Sofia (com.yanzhenjie:sofia, not served): colours the status bar and lets the
 * screen's content reach under it, through the window's own settings.
 */
package com.yanzhenjie.sofia;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public final class Sofia {
    private final Activity activity;

    private Sofia(Activity activity) {
        this.activity = activity;
    }

    public static Sofia with(Activity activity) {
        return new Sofia(activity);
    }

    public Sofia invasionStatusBar() {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        return this;
    }

    public Sofia statusBarBackground(int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
        return this;
    }
}

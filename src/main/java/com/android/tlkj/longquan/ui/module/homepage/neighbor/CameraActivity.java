/*
 * Hosts a single CameraFragment as its only page.
 */
package com.android.tlkj.longquan.ui.module.homepage.neighbor;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;

/**
 * 邻里-发布
 */
public class CameraActivity extends CommonFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_webview);
        // Comes after setContentView, because addFragment places the page into R.id.content_frame
        // of that layout.
        addFragment(0);
    }

    @Override
    public Fragment createFragment(int position) {
        // Ignores the position, since this screen has only one page.
        return new CameraFragment();
    }
}

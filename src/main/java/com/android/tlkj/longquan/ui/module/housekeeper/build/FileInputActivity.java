/*
 * Hosts a single FileInputFragment in the default web-view layout. onCreate asks the base class to
 * add position 0, and createFragment maps that position to a new FileInputFragment.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.build;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;

public class FileInputActivity extends CommonFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_webview);
        addFragment(0);
    }

    @Override
    public Fragment createFragment(int currentPosition) {
        Fragment fragment;
        switch (currentPosition) {
            case 0:
                fragment = new FileInputFragment();
                break;
            default:
                // Any position other than 0 yields null, since this screen defines only one page.
                fragment = null;
                break;
        }
        return fragment;
    }
}

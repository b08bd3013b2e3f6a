/*
 * Shows a single SettingFragment in the activity_repair layout. createFragment ignores its index
 * and returns a new SettingFragment on every call, so the addFragment(0) in onCreate is the only
 * content.
 */
package com.android.tlkj.longquan.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.fragment.SettingFragment;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;

public class SettingActivity extends CommonFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        addFragment(0);
    }

    @Override
    public Fragment createFragment(int index) {
        return new SettingFragment();
    }
}

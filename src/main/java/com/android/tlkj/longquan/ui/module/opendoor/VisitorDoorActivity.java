/*
 * Hosts a NewOpenDoorFragment in the shared fragment layout, with arguments marking it as running
 * inside an activity and in visitor mode; what those flags change is up to that fragment.
 */
package com.android.tlkj.longquan.ui.module.opendoor;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;

/**
 * 访客邀请 for a door-platform resident: the platform's doors, each giving a visitor's one-time password.
 */
public class VisitorDoorActivity extends CommonFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_webview);
        addFragment(0);
    }

    @Override
    public Fragment createFragment(int position) {
        Bundle args = new Bundle();
        // The arguments are attached before the fragment is returned, since a fragment's arguments
        // must be set before it is added.
        args.putBoolean("isActivity", true);
        args.putBoolean("isVisitor", true);
        Fragment fragment = new NewOpenDoorFragment();
        fragment.setArguments(args);
        return fragment;
    }
}

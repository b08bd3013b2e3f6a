/*
 * Hosts the praise screen in the shared fragment-activity layout, starting with fragment slot 0;
 * createFragment maps slot numbers to the fragments this screen can show.
 */
package com.android.tlkj.longquan.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.fragment.LDBBSFragment;
import com.android.tlkj.longquan.ui.fragment.PraiseFragment;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;

public class PraiseActivity extends CommonFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        addFragment(0);
    }

    @Override
    public Fragment createFragment(int index) {
        Fragment fragment = null;
        // Index 0 yields a new PraiseFragment, index 1 a new LDBBSFragment with a fixed brId
        // value, and any other index returns null.
        if (index == 0) {
            fragment = new PraiseFragment();
        } else if (index == 1) {
            fragment = new LDBBSFragment();
            ((LDBBSFragment) fragment).brId = "2015d357-c7ce-4804-81a1-12967b4147b8";
        }
        return fragment;
    }
}

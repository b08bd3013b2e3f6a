/*
 * Single-fragment host for submitting a question. onCreate sets the web view layout and asks the
 * base class to add position 0, which createFragment maps to AskQuestionFragment.
 */
package com.android.tlkj.longquan.ui.module.homepage.medical;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;

/**
 * 区域-在线问诊-我要提问
 */
public class AskQuestionActivity extends CommonFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_webview);
        addFragment(0);
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;
        // Any position other than 0 yields null.
        switch (position) {
            case 0:
                fragment = new AskQuestionFragment();
                break;
        }
        return fragment;
    }
}

/*
 * Hosts two tabs, a complaint form and a web page of complaints, and switches between them with
 * two header buttons that swap their backgrounds and call addFragment. createFragment maps a tab
 * position to its fragment. onAttachFragment captures the web fragment so that back presses can be
 * passed to it.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.complain;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewFragment;

public class ComplainActivity extends CommonFragmentActivity {
    /**
     * Selected tab, 0 or 1. The default 0 matches the addFragment(0) call in onCreate, so tapping
     * the first tab at startup does nothing.
     */
    public int mCurrentPosition;
    public TextView mComplainBut;
    public TextView mComplainListBut;
    private DefaultWebViewActivity.OnBackClickListener mOnBackClickListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        initViews();
        addFragment(0);
    }
    private void initViews() {
        mComplainBut = (TextView) findViewById(R.id.complain);
        mComplainListBut = (TextView) findViewById(R.id.complain_list);
        mComplainBut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tapping the tab that is already shown returns early, so its fragment is not
                // rebuilt.
                if (mCurrentPosition == 0) {
                    return;
                }
                mCurrentPosition = 0;
                mComplainBut.setBackgroundResource(R.drawable.btn_common_tab_orange5);
                mComplainListBut.setBackgroundResource(R.drawable.btn_common_tab_orange8);
                ComplainActivity.this.addFragment(0);
            }
        });
        mComplainListBut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mCurrentPosition == 1) {
                    return;
                }
                mCurrentPosition = 1;
                mComplainBut.setBackgroundResource(R.drawable.btn_common_tab_orange7);
                mComplainListBut.setBackgroundResource(R.drawable.btn_common_tab_orange6);
                ComplainActivity.this.addFragment(1);
            }
        });
    }

    @Override
    public Fragment createFragment(int position) {
        // Only position 0 gives the form; every other position, including 1, gets the web view.
        if (position == 0) {
            return new ComplainFragment();
        }
        DefaultWebViewFragment defaultWebViewFragment = new DefaultWebViewFragment();
        Bundle bundle = new Bundle();
        // The URL carries the user key and the project id from preferences as query values, read
        // each time the fragment is created.
        bundle.putString("url", "http://203.0.113.10:9906/suggestion/" +
                "?ukey=" + User.getUserFromDb().uid + "&xmid=" + PreferenceManager.getXMID(this));
        defaultWebViewFragment.setArguments(bundle);
        return defaultWebViewFragment;
    }
    @Override
    public void onAttachFragment(Fragment fragment) {
        // The cast requires DefaultWebViewFragment to implement OnBackClickListener, and only
        // fragments of that type are stored.
        if (fragment instanceof DefaultWebViewFragment) {
            mOnBackClickListener=(DefaultWebViewActivity.OnBackClickListener) fragment;
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // Once set, the listener is kept for the rest of the activity's life. After the web tab
        // has been opened, back presses go to it even while the form tab is shown; before that,
        // back closes the activity.
        if (mOnBackClickListener!=null){//底层页面处理返回事件
            mOnBackClickListener.onBackClick();
        }else{
            finish();
        }
    }
}

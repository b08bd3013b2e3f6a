/*
 * Hosts a three-tab screen: positions 0 and 1 show a StarListFragment whose "status" argument is 0
 * or 1, and position 2 shows a DefaultWebViewFragment loaded with a page keyed by the stored
 * user's uid. Each tab click records the new index in mCurrentPosition, swaps the drawable
 * backgrounds of all three tabs and passes the index to addFragment, while createFragment maps an
 * index to a new fragment. When the web fragment attaches it is kept as a back listener, and back
 * presses go to it only while tab 2 is selected.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.star;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewFragment;

public class ServiceStarActivity extends CommonFragmentActivity {
    private TextView mStarNow;
    private TextView mStarBefore;
    private TextView mStarWenjuan;
    /**
     * Index of the selected tab, 0 to 2. It starts at 0 to match the addFragment(0) call in
     * onCreate, and the click handlers compare against it to ignore taps on the tab that is
     * already selected.
     */
    private int mCurrentPosition;
    /**
     * Assigned in onAttachFragment once the web fragment attaches, so it stays null until tab 2
     * has been opened.
     */
    private DefaultWebViewActivity.OnBackClickListener mOnBackClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_star);
        // Views and their click listeners must be in place before the first fragment is added,
        // because the listeners read the TextView fields.
        initViews();
        addFragment(0);
    }

    private void initViews() {
        mStarNow = (TextView) findViewById(R.id.star_now);
        mStarBefore = (TextView) findViewById(R.id.star_before);
        mStarWenjuan = (TextView) findViewById(R.id.star_wenjuan);

        mStarNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the active tab returns early, so the current fragment is not replaced by
                // a fresh one.
                if (mCurrentPosition == 0) {
                    return;
                }
                mCurrentPosition = 0;
                // The selected tab gets its own drawable (orange5, orange9 or orange6 for tabs 0,
                // 1 and 2). Unselected tabs use orange7, orange10 and orange8, and every handler
                // sets all three tabs.
                mStarNow.setBackgroundResource(R.drawable.btn_common_tab_orange5);
                mStarBefore.setBackgroundResource(R.drawable.btn_common_tab_orange10);
                mStarWenjuan.setBackgroundResource(R.drawable.btn_common_tab_orange8);
                addFragment(mCurrentPosition);
            }
        });

        mStarBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCurrentPosition == 1) {
                    return;
                }
                mCurrentPosition = 1;
                mStarNow.setBackgroundResource(R.drawable.btn_common_tab_orange7);
                mStarBefore.setBackgroundResource(R.drawable.btn_common_tab_orange9);
                mStarWenjuan.setBackgroundResource(R.drawable.btn_common_tab_orange8);
                addFragment(mCurrentPosition);
            }
        });

        mStarWenjuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCurrentPosition == 2) {
                    return;
                }
                mCurrentPosition = 2;
                mStarNow.setBackgroundResource(R.drawable.btn_common_tab_orange7);
                mStarBefore.setBackgroundResource(R.drawable.btn_common_tab_orange10);
                mStarWenjuan.setBackgroundResource(R.drawable.btn_common_tab_orange6);
                addFragment(mCurrentPosition);
            }
        });
    }

    @Override
    public Fragment createFragment(int position) {
        // Positions 0 and 1 build the same fragment class and differ only in the "status"
        // argument, which StarListFragment reads in onViewCreated. Any other position returns
        // null.
        if (position == 0) {
            StarListFragment starFragment = new StarListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("status", 0);
            starFragment.setArguments(bundle);
            return starFragment;
        } else if (position == 1) {
            StarListFragment stardFragment = new StarListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("status", 1);
            stardFragment.setArguments(bundle);
            return stardFragment;
        } else if (position == 2) {
            DefaultWebViewFragment defaultWebViewFragment = new DefaultWebViewFragment();
            Bundle bundle = new Bundle();
            // The web page is keyed by the uid of the user read from the local database.
            bundle.putString("url", "http://203.0.113.10:9906/Enquiry/default.aspx?ukey=" + User.getUserFromDb().uid);
            defaultWebViewFragment.setArguments(bundle);
            return defaultWebViewFragment;
        }
        return null;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // The cast assumes DefaultWebViewFragment implements OnBackClickListener. Other fragments
        // leave the listener unchanged.
        if (fragment instanceof DefaultWebViewFragment) {
            mOnBackClickListener = (DefaultWebViewActivity.OnBackClickListener) fragment;
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // Back is delegated only while the web tab is selected. On the list tabs the activity is
        // finished directly instead of calling super.onBackPressed.
        if (mOnBackClickListener != null && mCurrentPosition == 2) {
            mOnBackClickListener.onBackClick();
        } else {
            finish();
        }
    }
}

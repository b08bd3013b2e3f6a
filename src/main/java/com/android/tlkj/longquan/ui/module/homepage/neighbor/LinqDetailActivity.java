/*
 * Shows one neighbourhood post, received in the intent as "item" along with an "isPraise" flag,
 * and switches between a detail fragment and a progress fragment. onCreate reads both extras, sets
 * up the tab bar and then shows index 0. createFragment builds either fragment with the same two
 * arguments. The tab bar works only for one board name; for every other board it is hidden and
 * page 0 stays the only page. Back presses go to an attached web-view fragment's listener if one
 * has attached, and otherwise close the activity.
 */
package com.android.tlkj.longquan.ui.module.homepage.neighbor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.LinLiItem;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewFragment;

public class LinqDetailActivity extends CommonFragmentActivity {
    /**
     * Must arrive non-null and carry a non-null bordname, because initViews calls equals on that
     * field before anything else.
     */
    private LinLiItem item;

    private boolean isPraise;

    private TextView mComplainBut;
    private TextView mComplainListBut;
    //当前选中的位置
    private int mCurrentPosition;

    /**
     * Assigned only in onAttachFragment, so it stays null unless a DefaultWebViewFragment
     * attaches.
     */
    private DefaultWebViewActivity.OnBackClickListener mOnBackClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linq_detail);

        item = (LinLiItem) getIntent().getSerializableExtra("item");
        isPraise = getIntent().getBooleanExtra("isPraise", false);

        initViews();

        addFragment(0);
    }

    private void initViews() {
        // Any other board name hides the top bar and returns early, so both tab views stay null
        // and never get listeners.
        if (!item.bordname.equals("投诉建议")) {
            (findViewById(R.id.topBarLayout)).setVisibility(View.GONE);
            return;
        }

        mComplainBut = (TextView)findViewById(R.id.complain);

        mComplainListBut = (TextView)findViewById(R.id.complain_list);


        mComplainBut.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // mCurrentPosition starts at 0, which matches the addFragment(0) in onCreate, so
                // tapping the tab already on screen does not rebuild its fragment.
                if (mCurrentPosition == 0) {
                    return;
                }

                mCurrentPosition = 0;
                // The two tabs use different drawable pairs, so each click must set both
                // backgrounds or the tabs would show a stale selected state.
                mComplainBut.setBackgroundResource(R.drawable.btn_common_tab_orange5);
                mComplainListBut.setBackgroundResource(R.drawable.btn_common_tab_orange8);
                addFragment(0);
            }
        });

        mComplainListBut.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mCurrentPosition == 1) {
                    return;
                }

                mCurrentPosition = 1;
                mComplainListBut.setBackgroundResource(R.drawable.btn_common_tab_orange6);
                mComplainBut.setBackgroundResource(R.drawable.btn_common_tab_orange7);
                addFragment(1);
            }
        });
    }


    @Override
    public Fragment createFragment(int index) {
        // Both fragments get the same arguments under the keys "item" and "isPraise", which
        // LinqDetailFragment reads back in onActivityCreated.
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putBoolean("isPraise", isPraise);
        // Only index 0 gives the detail fragment, and any other index falls through to the
        // progress fragment.
        if (index == 0) { //投诉
            LinqDetailFragment linqDetailFragment = new LinqDetailFragment();
            linqDetailFragment.setArguments(bundle);

            return linqDetailFragment;

        }

        LinqProgressFragment progressFragment = new LinqProgressFragment();
        progressFragment.setArguments(bundle);

        return progressFragment;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof DefaultWebViewFragment) {
            // The cast holds only if DefaultWebViewFragment implements OnBackClickListener. Once
            // set, the reference is never cleared here.
            mOnBackClickListener = (DefaultWebViewActivity.OnBackClickListener) fragment;
        }

        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        if (mOnBackClickListener != null) {
            mOnBackClickListener.onBackClick();
        } else  {
            finish();
        }
    }
}

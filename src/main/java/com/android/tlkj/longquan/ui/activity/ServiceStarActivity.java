/*
 * Shows one of three tabs: two lists built from StarListFragment with a status argument of 0 or 1,
 * and a web page whose address carries the current user's uid. Each tab button's click handler
 * updates the shared mCurrentPosition, restyles all three buttons and calls addFragment with the
 * tab index. createFragment maps each index to a new fragment and its arguments. onCreate binds
 * the views first and then shows tab 0.
 */
package com.android.tlkj.longquan.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.fragment.StarListFragment;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewFragment;

//服务之星（本月，之前，问卷调查）
public class ServiceStarActivity extends CommonFragmentActivity {
    private TextView mStarNow, mStarBefore, mStarWenjuan;
    /**
     * Index of the tab on screen: 0, 1 or 2. It starts at 0 to match the tab that onCreate shows,
     * so tapping the active tab does nothing.
     */
    private int mCurrentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because findViewById looks the buttons up
        // in it.
        setContentView(R.layout.activity_service_star);
        initViews();
        addFragment(0);//默认按钮位置为本月按钮
    }
    private void initViews() {
        mStarNow = (TextView) findViewById(R.id.star_now);
        mStarBefore = (TextView) findViewById(R.id.star_before);
        mStarWenjuan = (TextView) findViewById(R.id.star_wenjuan);
        mStarNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeat click on the active tab is ignored, so its fragment is not rebuilt.
                if (mCurrentPosition != 0) {
                    mCurrentPosition = 0;
                    // Each button has its own pair of drawables. Tab 0 is orange5 when active and
                    // orange7 when not, tab 1 is orange9 or orange10, and tab 2 is orange6 or
                    // orange8. Every handler sets all three, so only the chosen tab looks active.
                    mStarNow.setBackgroundResource(R.drawable.btn_common_tab_orange5);
                    mStarBefore.setBackgroundResource(R.drawable.btn_common_tab_orange10);
                    mStarWenjuan.setBackgroundResource(R.drawable.btn_common_tab_orange8);
                    addFragment(0);
                }
            }
        });
        mStarBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentPosition != 1) {
                    mCurrentPosition = 1;
                    mStarNow.setBackgroundResource(R.drawable.btn_common_tab_orange7);
                    mStarBefore.setBackgroundResource(R.drawable.btn_common_tab_orange9);
                    mStarWenjuan.setBackgroundResource(R.drawable.btn_common_tab_orange8);
                    addFragment(1);
                }
            }
        });
        mStarWenjuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentPosition != 2) {
                    mCurrentPosition = 2;
                    mStarNow.setBackgroundResource(R.drawable.btn_common_tab_orange7);
                    mStarBefore.setBackgroundResource(R.drawable.btn_common_tab_orange10);
                    mStarWenjuan.setBackgroundResource(R.drawable.btn_common_tab_orange6);
                    addFragment(2);
                }
            }
        });
    }
    @Override
    public Fragment createFragment(int index) {
        // Any index other than 0, 1 or 2 returns null.
        Fragment fragment = null;
        if (index == 0) {
            fragment = new StarListFragment();
            Bundle bundle = new Bundle();
            // The status value is the only difference between the two list tabs: 0 here and 1 for
            // index 1.
            bundle.putInt("status", 0);
            fragment.setArguments(bundle);
        } else if (index == 1) {
            fragment = new StarListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("status", 1);
            fragment.setArguments(bundle);
        } else if(index==2){
            fragment = new DefaultWebViewFragment();
            Bundle bundle = new Bundle();
            // The uid comes from User.getUserFromDb() each time this tab is created, so the ukey
            // value is the uid stored when the user switches to the tab.
            bundle.putString("url","http://203.0.113.10:9906/Enquiry/default.aspx?ukey="+ User.getUserFromDb().uid);
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}

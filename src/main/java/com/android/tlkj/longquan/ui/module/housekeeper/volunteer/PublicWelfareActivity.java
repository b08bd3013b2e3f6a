/*
 * Volunteer activity screen with two tabs and a title-bar action. The tabs switch between the full
 * activity list and the current user's list, and the action opens the volunteer application.
 * mCurrentPosition records the selected tab, starting at 0 to match the addFragment(0) call in
 * onCreate. A tap on the tab that is already selected returns early. Otherwise it swaps both tab
 * backgrounds and calls addFragment. createFragment maps each position to a new fragment.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.volunteer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;

/**
 * 公益
 */
public class PublicWelfareActivity extends CommonFragmentActivity {
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_mine)
    TextView tvMine;
    @BindView(R.id.righttext)
    TextView righttext;
    /**
     * 0 is the all-activities tab and 1 is the user's own tab; the int default of 0 matches the
     * first fragment added in onCreate.
     */
    public int mCurrentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_welfare);
        ButterKnife.bind(this);

        // The title-bar text is styled as a small padded button for the application action.
        righttext.setText("志愿者申请");
        righttext.setTextSize(13);
        righttext.setPadding(10,10,10,10);
        addFragment(0);
    }

    @OnClick({R.id.tv_all, R.id.righttext, R.id.tv_mine})
    public void onViewClicked(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.tv_all:
                // Returns early so that tapping the active tab does not call addFragment again.
                if (mCurrentPosition == 0)
                    return;
                mCurrentPosition = 0;
                tvAll.setBackgroundResource(R.drawable.btn_common_tab_orange5);
                tvMine.setBackgroundResource(R.drawable.btn_common_tab_orange8);
                addFragment(0);
                break;
            case R.id.tv_mine:
                if (mCurrentPosition == 1)
                    return;
                mCurrentPosition = 1;
                tvAll.setBackgroundResource(R.drawable.btn_common_tab_orange7);
                tvMine.setBackgroundResource(R.drawable.btn_common_tab_orange6);
                addFragment(1);
                break;
            case R.id.righttext:
                // Opens the application screen, passing its title in the bundle.
                bundle = new Bundle();
                bundle.putString("title", "志愿者申请");
                goToWithData(ApplyVolunteerActivity.class, bundle);
                break;
            default:

                break;
        }
    }

    @Override
    public Fragment createFragment(int currentPosition) {

        // Returns a new instance on each call; any position other than 0 or 1 yields null.
        if (currentPosition == 0) {
            return new AllEventFragment();

        } else if (currentPosition == 1) {
            return new MyEventFragment();
        }
        return null;
    }
}

/*
 * Two-tab screen. Position 0 shows a news web page keyed by the user's uid, and position 1 shows
 * OnlineVoteFragment. Tab clicks swap the fragment through addFragment, restyle both tabs and
 * record mCurrentPosition. The back press goes to the web fragment's OnBackClickListener once that
 * fragment has attached, and otherwise finishes the activity.
 */
package com.android.tlkj.longquan.ui.module.homepage.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewFragment;

//龙泉风采
public class AreaEventActivity extends CommonFragmentActivity {

  @BindView(R.id.tv_sign)
  TextView tvSign;
  @BindView(R.id.tv_vote)
  TextView tvVote;

  /**
   * Starts at 0 to match addFragment(0) in onCreate; clicking the tab already shown returns early
   * instead of adding the fragment again.
   */
  public int mCurrentPosition;
  private DefaultWebViewActivity.OnBackClickListener mOnBackClickListener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_area_event);
    ButterKnife.bind(this);

    addFragment(0);
  }

  @Override
  public Fragment createFragment(int position) {
    Fragment fragment = null;
    if (position == 1) {
      //进入投票
      fragment = new OnlineVoteFragment();
    } else {//正常显示网页
      DefaultWebViewFragment fg = new DefaultWebViewFragment();
      Bundle b = new Bundle();
      b.putString("url", "http://203.0.113.10:9906/" + "news/default.aspx?ukey=" + User.getUserFromDb().uid);
      fg.setArguments(b);
      fragment = fg;
    }
    return fragment;
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
    // Only the web fragment sets the listener, and nothing here clears it after a later switch to
    // the vote tab.
    if (fragment instanceof DefaultWebViewFragment) {
      mOnBackClickListener = (DefaultWebViewActivity.OnBackClickListener) fragment;
    }
    super.onAttachFragment(fragment);
  }

  @OnClick({R.id.tv_sign, R.id.tv_vote})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.tv_sign:
        if (mCurrentPosition == 0) {
          return;
        }
        mCurrentPosition = 0;
        tvSign.setBackgroundResource(R.drawable.btn_common_tab_orange5);
        tvVote.setBackgroundResource(R.drawable.btn_common_tab_orange8);

        addFragment(0);
        break;
      case R.id.tv_vote:
        if (mCurrentPosition == 1) {
          return;
        }
        mCurrentPosition = 1;
        tvSign.setBackgroundResource(R.drawable.btn_common_tab_orange7);
        tvVote.setBackgroundResource(R.drawable.btn_common_tab_orange6);
        addFragment(1);
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // Without an attached web fragment, back simply finishes the activity.
    if (mOnBackClickListener != null) {
      mOnBackClickListener.onBackClick();
    } else {
      finish();
    }
  }
}

/*
 * Hosts four tabs of regional medical content in one frame: a web page with a reservation button,
 * an online reply list, an elder file view and an intro web page. mCurrentPosition records the
 * active tab. Each tab click swaps the tab backgrounds, replaces the fragment in content_frame and
 * shows or hides the reserve button. Web fragments register themselves as the back handler when
 * they attach, and onBackPressed sends back presses to them only while one is showing.
 */
package com.android.tlkj.longquan.ui.module.homepage.medical;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewFragment;

/**
 * 区域医疗
 */
public class AreaMedicalActivity extends ToolbarActivity {

    @BindView(R.id.tv_reserve)
    TextView tvReserve;
    @BindView(R.id.tv_reply)
    TextView tvReply;
    @BindView(R.id.tv_file)
    TextView tvFile;
    @BindView(R.id.tv_intro)
    TextView tvIntro;
    @BindView(R.id.btn_reserve)
    Button btnReserve;

    /**
     * Set in onAttachFragment to the most recently attached web fragment. It is not cleared when
     * another tab replaces that fragment.
     */
    private DefaultWebViewActivity.OnBackClickListener mOnBackClickListener;
    /**
     * Active tab index, from 0 to 3. The default of 0 matches the web page added in onCreate.
     */
    public int mCurrentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_medical);
        ButterKnife.bind(this);

        addFragment();
    }

    private void addFragment() {
        DefaultWebViewFragment fragment = new DefaultWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url","http://203.0.113.10:9906/ZYG/Default.aspx");
        fragment.setArguments(args);

        // Uses replace rather than add, so returning to this tab builds a fresh web fragment
        // instead of stacking a second one on top.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,fragment).commit();
    }

    @OnClick({R.id.tv_reserve, R.id.tv_reply, R.id.tv_file, R.id.tv_intro, R.id.btn_reserve})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_reserve:
                // Clicking the tab that is already active does nothing, so the shown fragment is
                // not rebuilt.
                if (mCurrentPosition == 0) {
                    return;
                }
                mCurrentPosition = 0;

                // Each tab sets all four backgrounds, so the selected look moves to the clicked
                // tab. The two outer tabs use different drawable pairs from the two middle ones.
                tvReserve.setBackgroundResource(R.drawable.btn_common_tab_orange5);
                tvReply.setBackgroundResource(R.drawable.btn_common_tab_orange10);
                tvFile.setBackgroundResource(R.drawable.btn_common_tab_orange10);
                tvIntro.setBackgroundResource(R.drawable.btn_common_tab_orange8);

                addFragment();

                // The reserve button belongs to the first tab only. Every other tab hides it with
                // GONE, so it takes no layout space.
                btnReserve.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_reply:
                if (mCurrentPosition == 1) {
                    return;
                }
                mCurrentPosition = 1;

                tvReserve.setBackgroundResource(R.drawable.btn_common_tab_orange7);
                tvReply.setBackgroundResource(R.drawable.btn_common_tab_orange9);
                tvFile.setBackgroundResource(R.drawable.btn_common_tab_orange10);
                tvIntro.setBackgroundResource(R.drawable.btn_common_tab_orange8);

                OnlineReplyFragment onlineReplyFragment = new OnlineReplyFragment();
                Bundle arg = new Bundle();
                // Status 1 is handed to the reply fragment as an argument, and that fragment reads
                // it.
                arg.putInt("status",1);
                onlineReplyFragment.setArguments(arg);

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,onlineReplyFragment).commit();
                btnReserve.setVisibility(View.GONE);
                break;
            case R.id.tv_file:
                if (mCurrentPosition == 2) {
                    return;
                }
                mCurrentPosition = 2;

                tvReserve.setBackgroundResource(R.drawable.btn_common_tab_orange7);
                tvReply.setBackgroundResource(R.drawable.btn_common_tab_orange10);
                tvFile.setBackgroundResource(R.drawable.btn_common_tab_orange9);
                tvIntro.setBackgroundResource(R.drawable.btn_common_tab_orange8);

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                        new ElderFileFragment()).commit();
                btnReserve.setVisibility(View.GONE);
                break;
            case R.id.tv_intro:
                if (mCurrentPosition == 3) {
                    return;
                }
                mCurrentPosition = 3;

                tvReserve.setBackgroundResource(R.drawable.btn_common_tab_orange7);
                tvReply.setBackgroundResource(R.drawable.btn_common_tab_orange10);
                tvFile.setBackgroundResource(R.drawable.btn_common_tab_orange10);
                tvIntro.setBackgroundResource(R.drawable.btn_common_tab_orange6);

                DefaultWebViewFragment fragment = new DefaultWebViewFragment();
                Bundle args = new Bundle();
                args.putString("url","http://www.intro-site.example/");
                fragment.setArguments(args);

                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,fragment).commit();
                btnReserve.setVisibility(View.GONE);
                break;
            case R.id.btn_reserve:
                Bundle bundle = new Bundle();
                bundle.putString("title", "预约");
                // Opens the reservation screen with a title in the bundle. The tab state does not
                // change.
                goToWithData(MedicalReserveActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Only web fragments are captured. The cast requires DefaultWebViewFragment to implement
        // the back listener, or it throws ClassCastException.
        if (fragment instanceof DefaultWebViewFragment) {
            mOnBackClickListener = (DefaultWebViewActivity.OnBackClickListener) fragment;
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // Checks the fragment now in the frame, because the cached listener may belong to a web
        // fragment that has since been replaced.
        Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (mOnBackClickListener != null && (mFragment instanceof DefaultWebViewFragment)) {
            mOnBackClickListener.onBackClick();
        } else {
            // On the reply and file tabs, or before any web fragment has attached, back closes the
            // activity directly.
            finish();
        }
    }
}

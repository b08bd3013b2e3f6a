/*
 * Hosts the praise feedback form: it uses the shared web-view layout, turns the righttext view
 * into a 历史记录 link to PraiseHistoryActivity, and requests fragment 0, which createFragment maps to
 * PraiseFragment.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.praise;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.CommonFragmentActivity;

/**
 * 表扬反馈
 */
public class PraiseActivity extends CommonFragmentActivity {

    private TextView tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_webview);
        initView();
        addFragment(0);
    }

    /**
     * The title is passed in the bundle so the history screen shows 历史记录 as its heading.
     */
    private void initView() {
        tvRight = (TextView) findViewById(R.id.righttext);
        tvRight.setText("历史记录");
        tvRight.setTextSize(13);
        tvRight.setPadding(10,10,10,10);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title","历史记录");
                goToWithData(PraiseHistoryActivity.class,bundle);
            }
        });
    }

    /**
     * Only position 0 has a page; any other position yields null.
     */
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return new PraiseFragment();
        }
        return null;
    }
}

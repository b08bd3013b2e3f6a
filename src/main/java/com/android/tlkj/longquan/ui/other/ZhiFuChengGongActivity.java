/*
 * Shows the activity_zhifuchenggong layout and nothing more; the screen sets no listeners and
 * keeps no state of its own.
 */
package com.android.tlkj.longquan.ui.other;

import android.os.Bundle;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;

public class ZhiFuChengGongActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhifuchenggong);
    }
}

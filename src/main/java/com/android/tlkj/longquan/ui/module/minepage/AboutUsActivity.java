/*
 * Shows the app name and, on the next line, the version returned by AndroidUtils.getVersion, using
 * the shared single-text layout.
 */
package com.android.tlkj.longquan.ui.module.minepage;

import android.os.Bundle;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.AndroidUtils;

/**
 * 关于我们
 */
public class AboutUsActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_text);
        ((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.app_name) + "\n版本：" + AndroidUtils.getVersion(mContext));
    }
}

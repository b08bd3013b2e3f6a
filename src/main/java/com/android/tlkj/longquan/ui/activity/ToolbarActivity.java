/*
 * Base activity that sets a Toolbar as the action bar each time a layout is set, but only when the
 * launching intent has a non-empty "title" extra. The title goes into the toolbar's titleText
 * view. The default action bar title is blanked, and the navigation button finishes the activity.
 */
package com.android.tlkj.longquan.ui.activity;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.BaseActivity;

public abstract class ToolbarActivity extends BaseActivity {

    /**
     * Stays null when no title extra was passed, so subclasses must check it before use.
     */
    public Toolbar mToolbar;

    @Override
    public void setContentView(int layoutResID) {
        // The layout has to exist before setupToolbar looks up R.id.toolbar.
        super.setContentView(layoutResID);
        setupToolbar();
    }

    public void setupToolbar() {
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView titleTextView = (TextView) mToolbar.findViewById(R.id.titleText);
            titleTextView.setText(title);

            setSupportActionBar(mToolbar);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
    }
}

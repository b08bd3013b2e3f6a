/*
 * Reads and writes the text of two child TextViews found by the ids name and content once the
 * layout's children are inflated; the content value comes back trimmed, while the name comes back
 * as shown.
 */
package com.android.tlkj.longquan.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tlkj.longquan.R;

public class EditInfoView extends LinearLayout {
    TextView mNameTev, mContentTev;


    public EditInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Until this runs both fields are null, so any setter or getter called earlier would
        // throw.
        mNameTev = findViewById(R.id.name);
        mContentTev = findViewById(R.id.content);

    }

    public void setName(String name) {
        mNameTev.setText(name);
    }

    public void setContent(String content) {
        mContentTev.setText(content);
    }

    public String getName() {
        return mNameTev.getText().toString();
    }

    public String getContent() {
        return mContentTev.getText().toString().trim();
    }

}

/*
 * Stand-in for Sofia's StatusView (com.yanzhenjie.sofia, not served): the view that fills the
 * status bar's height at the top of a screen.
 */
package com.yanzhenjie.sofia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusView extends View {

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), id > 0 ? getResources().getDimensionPixelSize(id) : 0);
    }
}

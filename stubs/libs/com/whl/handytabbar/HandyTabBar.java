/*
 * Stand-in for HandyTabBar (com.whl.handytabbar, not served): a row of tabs, one per page title of
 * a ViewPager, made by a BaseTabLayout; a tap shows its page and the selected tab follows the pager.
 */
package com.whl.handytabbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.whl.handytabbar.tablayout.BaseTabLayout;

public class HandyTabBar extends LinearLayout {
    private final Paint indicator = new Paint();
    private BaseTabLayout tabLayout;
    private TabBarStyle style;
    private int selected;

    public HandyTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicator.setColor(Color.DKGRAY);
    }

    public void attachToViewPager(final ViewPager pager, BaseTabLayout layout, TabBarStyle tabBarStyle) {
        tabLayout = layout;
        style = tabBarStyle;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = layout.createView(inflater, i, this, adapter.getPageTitle(i));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            tabLayout.onTabState(getChildAt(i), i == position, i);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(selected);
        if (style != null && style.drawIndicator != 0 && tab != null) {
            float h = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), indicator);
        }
    }
}

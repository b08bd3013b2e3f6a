/* Stand-in for HandyTabBar's BaseTabLayout (com.whl.handytabbar, not served): makes each tab's view and shows its state. */
package com.whl.handytabbar.tablayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTabLayout {
    public abstract View createView(LayoutInflater layoutInflater, int position, ViewGroup parent, CharSequence title);

    public abstract void onTabState(View v, boolean isSelected, int position);
}

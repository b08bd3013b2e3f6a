/*
 * Checks Home_Page's four-tab bar. The screen opens on home, showing the stored user's name and
 * project, or on the shopping tab when a number extra is given. Each label click shows its page
 * and marks only that tab. assertTab checks the pager's item, the text of the fragment made for
 * that tab, and every label's colour and top icon.
 */
package com.example.jack.jxshequ;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import bean.UserBean;

import com.android.tlkj.longquan.AppTest;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import widget.CustomViewPager;

public class Home_PageTest extends AppTest {
    /**
     * Parallel arrays indexed by tab, from 0 for home to 3 for shopping: the label view, its plain
     * top icon, and its icon when chosen.
     */
    private static final int[] LABELS = {R.id.mainpage, R.id.shareRes, R.id.userCentre, R.id.userShopping};
    private static final int[] ICONS = {R.mipmap.home_page, R.mipmap.home_scenebai, R.mipmap.home_mebai, R.mipmap.home_shopping};
    private static final int[] CURRENT = {R.mipmap.home_pagecurrent, R.mipmap.home_scenebaicurrent, R.mipmap.home_mecurrent, R.mipmap.home_shoppingcurrent};

    @Test
    public void opensOnHomeAndEachTabLabelShowsItsPageAndMarksOnlyItself() {
        // the hand-off as HomeActivity.goStore writes it
        UserBean user = new UserBean();
        user.setName("张三");
        user.setXmmc("龙泉花园");
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("user", new Gson().toJson(user)).commit();
        Home_Page activity = Robolectric.buildActivity(Home_Page.class).setup().get();
        assertTab(activity, 0, "首页\n张三（龙泉花园）");

        String[] pages = {"首页\n张三（龙泉花园）", "场景", "我的", "购物车"};
        // This order moves to a different tab on every click, both up and down, and ends back on
        // home.
        for (int tab : new int[] {2, 1, 3, 0}) {
            activity.findViewById(LABELS[tab]).performClick();
            assertTab(activity, tab, pages[tab]);
        }
    }

    @Test
    public void aNumberExtraOpensOnTheShoppingTab() {
        Intent intent = new Intent().putExtra("number", "1");
        Home_Page activity = Robolectric.buildActivity(Home_Page.class, intent).setup().get();
        assertTab(activity, 3, "购物车");
    }

    private static void assertTab(Home_Page activity, int tab, String page) {
        CustomViewPager pager = activity.findViewById(R.id.con_viewpager);
        assertEquals(tab, pager.getCurrentItem());
        TextView shown = (TextView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.con_viewpager + ":" + tab).getView();
        assertEquals(page, shown.getText().toString());
        for (int i = 0; i < LABELS.length; i++) {
            TextView label = activity.findViewById(LABELS[i]);
            int colour = activity.getResources().getColor(i == tab ? R.color.colorTitle : R.color.colorGray);
            assertEquals("label " + i, colour, label.getCurrentTextColor());
            assertEquals("icon " + i, i == tab ? CURRENT[i] : ICONS[i],
                    shadowOf(label.getCompoundDrawables()[1]).getCreatedFromResId());
        }
    }
}

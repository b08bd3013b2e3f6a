package com.android.tlkj.longquan.ui.module.homepage.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.PayCoins;
import com.android.tlkj.longquan.ui.activity.PaymentTwoActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PaymentActivityTest extends AppTest {

    @Test
    public void theServersFeeTypesAreTabsAndTheChosenMonthsAddUpToThePayment() {
        logIn();
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class,
                new Intent().putExtra("title", "费用缴纳")).setup().get();
        assertEquals("张三", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        ViewGroup tabs = activity.findViewById(R.id.tab_bar);
        // The tabs are filled after an asynchronous load, so the child count is polled first and
        // only then asserted to be exactly two.
        idleUntil("the fee types", () -> tabs.getChildCount() > 0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("物业费", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("停车费", ((TextView) tabs.getChildAt(1)).getText().toString());

        page(activity, 0).findViewById(R.id.month2).performClick();
        tabs.getChildAt(1).performClick();
        // The parking page is fetched only after its tab is tapped, by which point the pager has
        // created its fragment.
        View parking = page(activity, 1);
        assertEquals("费用已交至 : 2026-01", ((TextView) parking.findViewById(R.id.yijiao)).getText().toString());
        parking.findViewById(R.id.month3).performClick();
        // The total covers the selections on both tabs, not only the page being shown; the
        // submitted list below checks the parking entry at 900.
        assertEquals("1260", ((TextView) activity.findViewById(R.id.coinzongji)).getText().toString());

        activity.findViewById(R.id.setting_exit).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentTwoActivity.class.getName(), pay.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<PayCoins> chosen = (List<PayCoins>) pay.getSerializableExtra("jiaofei");
        assertEquals(3, chosen.get(0).month);
        assertEquals(900, chosen.get(1).money);
    }

    private static View page(PaymentActivity activity, int position) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so this finds the fragment at a position; the lookup yields null for a page the pager
        // has not created yet.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }
}

/*
 * Starts ZhiFuChengGongActivity with a title extra and checks the title bar, that exactly one view
 * shows text containing 支付成功, and that the back view closes the screen.
 */
package com.android.tlkj.longquan.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ZhiFuChengGongActivityTest extends AppTest {

    @Test
    public void showsThePaymentSucceededPageAndBackCloses() {
        ZhiFuChengGongActivity activity = Robolectric.buildActivity(ZhiFuChengGongActivity.class,
                new Intent().putExtra("title", "支付结果")).setup().get();
        assertEquals("支付结果", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, across
        // the whole window.
        activity.getWindow().getDecorView().findViewsWithText(found, "支付成功", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        activity.findViewById(R.id.backkk).performClick();
        assertTrue(activity.isFinishing());
    }
}

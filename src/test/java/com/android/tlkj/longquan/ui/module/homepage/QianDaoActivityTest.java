/*
 * Checks in on the sign-in calendar and expects today's cell turned green and a score of 105 in
 * the toast, the local user and the backend. A second check-in on the same day must be refused
 * with the score unchanged. The cells used depend on today's real date.
 */
package com.android.tlkj.longquan.ui.module.homepage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.User;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class QianDaoActivityTest extends AppTest {
    /**
     * The text colour a cell takes once its day is signed.
     */
    private static final int GREEN = Color.parseColor("#31732c");

    @Test
    public void checkInMarksTodayAddsThePointsOnceADay() {
        logIn();
        LocalDate today = LocalDate.now();
        QianDaoActivity activity = Robolectric.buildActivity(QianDaoActivity.class,
                new Intent().putExtra("title", "每日签到")).setup().get();
        TextView todayCell = day(activity, today.getDayOfMonth());
        idleUntil("the history", () -> standIn.last("api/get_signHis.ashx") != null);
        // Day 31's cell is blank in months shorter than 31 days.
        assertEquals(today.lengthOfMonth() < 31 ? "" : "31", day(activity, 31).getText().toString());
        assertEquals(String.valueOf(today.getDayOfMonth()), todayCell.getText().toString());

        activity.findViewById(R.id.qiandao).performClick();
        idleUntil("today marked", () -> todayCell.getCurrentTextColor() == GREEN);
        assertEquals("签到成功...\n\n您当前的积分为:105", ShadowToast.getTextOfLatestToast());
        assertEquals("105", User.getUserFromDb().Score);
        assertEquals("105", standIn.table("users").get(0).getAsJsonObject().get("Score").getAsString());

        // A second tap on the same day.
        activity.findViewById(R.id.qiandao).performClick();
        idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast().startsWith("今天已经签到过了"));
        assertEquals("今天已经签到过了\n\n您当前的积分为:105", ShadowToast.getTextOfLatestToast());
        assertEquals("105", standIn.table("users").get(0).getAsJsonObject().get("Score").getAsString());
    }

    private static TextView day(QianDaoActivity activity, int day) {
        // Cells have the ids t01 to t31; day 7 gives t07.
        return activity.findViewById(activity.getResources().getIdentifier(
                String.format("t%02d", day), "id", activity.getPackageName()));
    }
}

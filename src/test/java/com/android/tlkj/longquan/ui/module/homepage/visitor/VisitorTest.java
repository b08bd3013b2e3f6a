package com.android.tlkj.longquan.ui.module.homepage.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Handler;
import standin.Reply;
import standin.Request;

public class VisitorTest extends AppTest {

    @Test
    public void pickADoorThenRegisterAVisit() {
        logIn();
        DoorListActivity doors = Robolectric.buildActivity(DoorListActivity.class,
                new Intent().putExtra("title", "邀请访客")).setup().get();
        GridView grid = doors.findViewById(R.id.gv_door);
        idleUntil("doors", () -> grid.getAdapter().getCount() == 1);
        assertEquals("3", standIn.last("api/get_EntranceGuard.ashx").param("Type"));
        // performItemClick with a null view still calls the grid's item listener, here for
        // position 0.
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(doors).getNextStartedActivity();
        assertEquals(VisitorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("D3001", intent.getStringExtra("DEVICE_ID"));

        VisitorActivity form = Robolectric.buildActivity(VisitorActivity.class, intent).setup().get();
        assertEquals("联系人:张三", ((TextView) form.findViewById(R.id.fangke1)).getText().toString());
        ((EditText) form.findViewById(R.id.name)).setText("李四");
        // rb1 is the choice that is posted as sex 男, as the assertion on the request below shows.
        form.findViewById(R.id.rb1).performClick();
        ((EditText) form.findViewById(R.id.carnum)).setText("鲁A12345");
        form.findViewById(R.id.fangketime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so the month argument 4 arrives in arriveDt as 05.
        picker.updateDate(2030, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date field is filled after the dialog closes, so it is polled before the form is
        // committed.
        idleUntil("date", () -> ((TextView) form.findViewById(R.id.fangketime)).getText().length() > 0);
        form.findViewById(R.id.commit).performClick();
        idleUntil("visit stored", () -> standIn.table("customerVisits").size() == 1);
        Request visit = standIn.last("api/post_customerVisit.ashx");
        assertEquals("男", visit.param("sex"));
        assertEquals("2030-05-06", visit.param("arriveDt"));
        // Checking for the support AlertDialog type skips past the DatePickerDialog, which stays
        // the latest dialog until the summary appears.
        idleUntil("summary", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("您可截图后发送给到访人员...",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("鲁A12345", standIn.table("customerVisits").get(0).getAsJsonObject().get("carnum").getAsString());
    }

    @Test
    public void anEmptyDoorListCanBePulledDownToLoadAgain() {
        logIn();
        Handler doors = standIn.handler("api/get_EntranceGuard.ashx");
        // The door route answers success with a null body, which the screen shows as its
        // empty-state hint. The real handler is restored before the pull, so the reload has doors
        // to fetch.
        standIn.route("api/get_EntranceGuard.ashx", r -> Reply.ok(null));
        DoorListActivity activity = Robolectric.buildActivity(DoorListActivity.class,
                new Intent().putExtra("title", "邀请访客")).setup().get();
        idleUntil("no doors", () -> activity.findViewById(R.id.tv_hint).getVisibility() == View.VISIBLE);
        standIn.route("api/get_EntranceGuard.ashx", doors);

        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh);
        long now = SystemClock.uptimeMillis();
        // The drag is faked as one down at y 100, twelve moves from 150 to 700 in steps of 50, and
        // an up at 700. That is a 600-pixel pull, which the assertion expects to be enough to
        // start a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        for (int y = 150; y <= 700; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 700, 0));
        // Only the start of the refresh is asserted, not what the reload returns.
        assertTrue(refresh.isRefreshing());
    }

    @Test
    public void aVisitThatFailedToBeSentCanBeSentAgain() {
        logIn();
        VisitorActivity form = Robolectric.buildActivity(VisitorActivity.class, new Intent().putExtra("title", "邀请访客")
                .putExtra("DEVICE_ID", "D3001")).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText("王五");
        form.findViewById(R.id.rb1).performClick();
        ((EditText) form.findViewById(R.id.carnum)).setText("鲁A54321");
        // The date dialog is confirmed without updating it, so the picker's initial date is used.
        form.findViewById(R.id.fangketime).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("date", () -> ((TextView) form.findViewById(R.id.fangketime)).getText().length() > 0);
        Handler visits = standIn.handler("api/post_customerVisit.ashx");
        // Every post to the visit endpoint throws until the finally block puts the saved handler
        // back.
        standIn.route("api/post_customerVisit.ashx", r -> {
            throw new IllegalStateException("down");
        });
        try {
            form.findViewById(R.id.commit).performClick();
            idleUntil("the failure", () -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure toast, the commit button must still be enabled so the visit can be
            // sent again.
            assertTrue(form.findViewById(R.id.commit).isEnabled());
        } finally {
            standIn.route("api/post_customerVisit.ashx", visits);
        }
    }
}

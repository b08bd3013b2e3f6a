package com.android.tlkj.longquan.ui.module.homepage.visitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(doors).getNextStartedActivity();
        assertEquals(VisitorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("D3001", intent.getStringExtra("DEVICE_ID"));

        VisitorActivity form = Robolectric.buildActivity(VisitorActivity.class, intent).setup().get();
        assertEquals("联系人:张三", ((TextView) form.findViewById(R.id.fangke1)).getText().toString());
        ((EditText) form.findViewById(R.id.name)).setText("李四");
        form.findViewById(R.id.rb1).performClick();
        ((EditText) form.findViewById(R.id.carnum)).setText("鲁A12345");
        form.findViewById(R.id.fangketime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("date", () -> ((TextView) form.findViewById(R.id.fangketime)).getText().length() > 0);
        form.findViewById(R.id.commit).performClick();
        idleUntil("visit stored", () -> standIn.table("customerVisits").size() == 1);
        Request visit = standIn.last("api/post_customerVisit.ashx");
        assertEquals("男", visit.param("sex"));
        assertEquals("2030-05-06", visit.param("arriveDt"));
        idleUntil("summary", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("您可截图后发送给到访人员...",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("鲁A12345", standIn.table("customerVisits").get(0).getAsJsonObject().get("carnum").getAsString());
    }
}

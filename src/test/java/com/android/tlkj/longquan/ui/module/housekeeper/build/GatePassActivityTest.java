package com.android.tlkj.longquan.ui.module.housekeeper.build;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GatePassActivityTest extends AppTest {

    @Test
    public void listNewPassAndResubmitAnExpiredOne() {
        logIn();
        ActivityController<GatePassActivity> controller = Robolectric.buildActivity(GatePassActivity.class,
                new Intent().putExtra("title", "通行证")).setup();
        GatePassActivity passes = controller.get();
        ListView list = passes.findViewById(R.id.lv_device);
        idleUntil("the passes", () -> list.getAdapter().getCount() == 3);
        // Row order follows the seeded data: rows 0 and 1 carry a status to act on, while row 2's
        // status area is hidden.
        assertEquals("有效期已过，请修改提交", status(list, 0));
        assertEquals("审核未通过，请修改提交", status(list, 1));
        assertEquals(null, status(list, 2));

        passes.findViewById(R.id.righttext).performClick();
        CreatePassActivity create = Robolectric.buildActivity(CreatePassActivity.class,
                shadowOf(passes).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.et_company)).setText("美家装饰");
        ((EditText) create.findViewById(R.id.et_name)).setText("孙师傅");
        ((EditText) create.findViewById(R.id.et_car)).setText("鲁B11111");
        ((EditText) create.findViewById(R.id.et_phone)).setText("13900000021");
        ((EditText) create.findViewById(R.id.et_note)).setText("铺地板");
        // DatePicker months count from 0, so 5 here is June.
        submit(create, 2099, 5, 30);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());

        // The list reloads on resume, which is how the new pass reaches it.
        controller.pause().resume();
        idleUntil("the new pass", () -> list.getAdapter().getCount() == 4);
        assertEquals("鲁B11111", text(list, 3, R.id.tv_carNum));
        assertEquals("审核中", status(list, 3));

        // Tapping the status of the expired row opens the form again, prefilled from that row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_status).performClick();
        CreatePassActivity fix = Robolectric.buildActivity(CreatePassActivity.class,
                shadowOf(passes).getNextStartedActivity()).setup().get();
        assertEquals("鲁A12345", ((EditText) fix.findViewById(R.id.et_car)).getText().toString());
        // Month 1 is February, so row 0 should come to show 2099-02-01, which the wait below looks
        // for.
        submit(fix, 2099, 1, 1);
        assertEquals("修改成功，请等待审核", ShadowToast.getTextOfLatestToast());

        controller.pause().resume();
        idleUntil("the resubmitted pass", () -> "2099-02-01".equals(text(list, 0, R.id.tv_validity)));
        assertEquals("审核中", status(list, 0));
    }

    @Test
    public void anEmptyListShowsItsHintOnceAndDropsItWhenPassesCome() {
        logIn();
        JsonArray passes = standIn.table("passChecks");
        // Keeps a copy of the seeded passes so they can be put back once the empty-list behaviour
        // is checked.
        JsonArray held = passes.deepCopy();
        while (passes.size() > 0) {
            passes.remove(0);
        }
        // Counts the pass requests made before this screen opens, so only its own reloads are
        // counted.
        long asked = passChecks();
        ActivityController<GatePassActivity> controller = Robolectric.buildActivity(GatePassActivity.class,
                new Intent().putExtra("title", "通行证")).setup();
        ListView list = controller.get().findViewById(R.id.lv_device);
        // Setup makes one load and each of these three resumes makes another, which gives the
        // asked + 4 awaited below.
        for (int visit = 0; visit < 3; visit++) {
            controller.pause().resume();
            idleUntil("the list", () -> !controller.get().loadingDialog.isShowing());
        }
        // every reload answered and taken in, so no empty reply comes after the passes' one
        idleUntil("the reloads", () -> passChecks() == asked + 4);
        // The condition holds only from its 41st check on, so the wait runs that many rounds and
        // lets the last replies be handled.
        int[] turns = {0};
        idleUntil("the replies taken in", () -> ++turns[0] > 40);
        // Four empty replies must still leave exactly one hint footer.
        assertEquals(1, list.getFooterViewsCount());
        passes.addAll(held);
        controller.pause().resume();
        // ListView.getCount includes footers, so with the footer still present it would be one
        // more than the pass count.
        idleUntil("the passes", () -> list.getCount() == held.size());
        assertEquals(0, list.getFooterViewsCount());
    }

    private static long passChecks() {
        return standIn.requests().stream().filter(r -> r.path().equals("api/get_passcheck.ashx")).count();
    }

    private static void submit(CreatePassActivity form, int year, int month, int day) {
        // Tapping the validity field opens a DatePickerDialog, which becomes the latest shown
        // dialog.
        form.findViewById(R.id.tv_validity).performClick();
        DatePickerDialog date = (DatePickerDialog) lastDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date callback so the chosen date is on the form before it is submitted.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btn_submit).performClick();
        ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the pass sent", form::isFinishing);
    }

    private static String text(ListView list, int row, int id) {
        // Inflates a fresh row view for the position instead of reading a laid-out child, so rows
        // can be read without a layout pass.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The status label of a row as shown, or null when the row shows none. */
    private static String status(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        // Hidden means either GONE or INVISIBLE; both give null.
        return view.findViewById(R.id.rl_status).getVisibility() == View.VISIBLE ? text(list, row, R.id.tv_status) : null;
    }

    private static Dialog lastDialog() {
        return ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
    }
}

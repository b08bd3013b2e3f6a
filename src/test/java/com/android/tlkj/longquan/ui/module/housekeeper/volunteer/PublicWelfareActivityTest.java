/*
 * Exercises the volunteer screens: PublicWelfareActivity's event list with its all and mine tabs,
 * EventDetailActivity for signing up, and ApplyVolunteerActivity for the application form. Each
 * test opens PublicWelfareActivity, and the detail or form screen is built from the intent it
 * started. apply() reaches the form through the right title text. Form choices go through dialogs
 * that lastDialog() finds, and confirm() presses the positive button and then idles the main
 * looper so the dialog's listener has run. Tests that empty or replace standIn tables undo it in
 * finally blocks.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.HeldReplies;
import com.android.tlkj.longquan.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PublicWelfareActivityTest extends AppTest {

    @Test
    public void eventsSignUpAndMyEvents() {
        logIn();
        PublicWelfareActivity welfare = open();
        ListView all = list(welfare);
        // Two events are on file, and row 1 has ended, which its deadline line marks.
        idleUntil("the events", () -> all.getCount() == 2);
        assertEquals("社区环境清洁日", text(all.getAdapter().getView(0, null, all), R.id.tv_title));
        assertEquals("截止时间：2020-10-25 12:00（已结束）", text(all.getAdapter().getView(1, null, all), R.id.tv_date));

        // performItemClick with a null view runs the list's item listener for position 0, as a tap
        // on that row would.
        all.performItemClick(null, 0, 0);
        EventDetailActivity event = Robolectric.buildActivity(EventDetailActivity.class,
                shadowOf(welfare).getNextStartedActivity()).setup().get();
        // The event body reaches the WebView as HTML through loadDataWithBaseURL, not as a URL to
        // load.
        assertEquals("<p>周六上午9点在小区广场集合，清理公共区域垃圾。</p>",
                shadowOf((WebView) event.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        Button sign = event.findViewById(R.id.btn_sigh);
        assertEquals("马上报名", sign.getText().toString());
        sign.performClick();
        // Signing up finishes the detail screen, so the test waits for that before reading the
        // success toast.
        idleUntil("the sign-up", event::isFinishing);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());

        // The mine tab replaces the fragment, so list() fetches a new ListView; the event just
        // signed up for is its only row.
        welfare.findViewById(R.id.tv_mine).performClick();
        ListView mine = list(welfare);
        idleUntil("my events", () -> mine.getCount() == 1);
        assertEquals("社区环境清洁日", text(mine.getAdapter().getView(0, null, mine), R.id.tv_title));
        mine.performItemClick(null, 0, 0);
        Button signed = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(welfare).getNextStartedActivity())
                .setup().get().findViewById(R.id.btn_sigh);
        // Opened from the mine list, the button shows the signed-up label and is disabled.
        assertEquals("已报名", signed.getText().toString());
        assertFalse(signed.isEnabled());
    }

    @Test
    public void anEndedEventCannotBeSignedUpFor() {
        logIn();
        PublicWelfareActivity welfare = open();
        ListView all = list(welfare);
        idleUntil("the events", () -> all.getCount() == 2);
        // Position 1 is the ended event, whose button is disabled and carries the ended label.
        all.performItemClick(null, 1, 1);
        Button sign = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(welfare).getNextStartedActivity())
                .setup().get().findViewById(R.id.btn_sigh);
        assertEquals("已结束", sign.getText().toString());
        assertFalse(sign.isEnabled());
    }

    @Test
    public void applyThenLockedUnderReviewThenUpdateOnceApproved() {
        logIn();
        ApplyVolunteerActivity form = apply();
        assertEquals("提交申请", text(form.getWindow().getDecorView(), R.id.btn_submit));
        type(form, R.id.et_name, "张三");
        ((TextView) form.findViewById(R.id.rb_male)).performClick();
        type(form, R.id.et_native, "山东济南");
        // pick() takes a list position; option 4 is the education value the review form later
        // shows.
        pick(form, R.id.tv_educate, 4);
        type(form, R.id.et_height, "175");
        type(form, R.id.et_weight, "70");
        form.findViewById(R.id.tv_birthday).performClick();
        // The birthday opens a platform DatePickerDialog, which confirm() handles through its
        // android.app.AlertDialog branch.
        DatePickerDialog date = (DatePickerDialog) lastDialog();
        // DatePicker months count from 0, so 4 is the fifth month.
        date.updateDate(1990, 4, 1);
        confirm(date);
        pick(form, R.id.tv_health, 0);
        type(form, R.id.et_tel, "13800000001");
        type(form, R.id.et_IDNum, "370102199005010011");
        type(form, R.id.et_unit, "龙泉科技");
        pick(form, R.id.tv_volunteer, 1);
        type(form, R.id.et_note, "周末有空");
        send(form);

        ApplyVolunteerActivity review = apply();
        assertEquals("本科", text(review.getWindow().getDecorView(), R.id.tv_educate));
        Button locked = review.findViewById(R.id.btn_submit);
        assertEquals("审核中", locked.getText().toString());
        assertFalse(locked.isEnabled());

        // find returns the row object the table holds, so setting ischeck here changes what the
        // next reply reports, and the asserts below read the update from this object.
        JsonObject row = standIn.find("volunteers", "ukey", "13800000001");
        row.addProperty("ischeck", 1);
        ApplyVolunteerActivity update = apply();
        Button change = update.findViewById(R.id.btn_submit);
        assertEquals("修改信息", change.getText().toString());
        assertTrue(change.isEnabled());
        type(update, R.id.et_weight, "68");
        send(update);
        assertEquals("68", row.get("weight").getAsString());
        assertEquals(0, row.get("ischeck").getAsInt());
    }

    @Test
    public void aTapOnAnEmptyListsPlaceholderOpensNothing() {
        logIn();
        JsonArray events = standIn.table("volunteerActivities");
        JsonArray held = events.deepCopy();
        while (events.size() > 0) {
            events.remove(0);
        }
        try {
            PublicWelfareActivity welfare = open();
            for (int tab : new int[]{R.id.tv_all, R.id.tv_mine}) {
                welfare.findViewById(tab).performClick();
                ListView list = list(welfare);
                // getChildCount counts only laid-out views, so this also waits until the list has
                // laid out its single footer.
                idleUntil("the placeholder", () -> list.getFooterViewsCount() == 1 && list.getChildCount() == 1);
                View placeholder = list.getChildAt(0);
                // The tap point is the placeholder's centre in list coordinates: half its width
                // across, and its top plus half its height down.
                float x = placeholder.getWidth() / 2f, y = placeholder.getTop() + placeholder.getHeight() / 2f;
                long down = SystemClock.uptimeMillis();
                // A down and an up 50 ms apart at the same point make a tap. Unlike
                // performItemClick, this goes through the list's own handling of which row was
                // hit.
                list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
                // A second of looper time lets the click the list posts after a tap run before the
                // check.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertNull(shadowOf(welfare).getNextStartedActivity());
            }
        } finally {
            events.addAll(held);
        }
    }

    @Test
    public void eventsThatComeAfterTheirTabWasClosedAreDropped() {
        logIn();
        for (int tab : new int[]{R.id.tv_all, R.id.tv_mine}) {
            HeldReplies events = new HeldReplies(standIn, "api/get_VolunteerActivities.ashx");
            PublicWelfareActivity welfare = open();
            welfare.findViewById(tab).performClick();
            // Idling lets the tab switch and its request start before awaitRequest waits for it.
            shadowOf(Looper.getMainLooper()).idle();
            events.awaitRequest();
            welfare.getSupportFragmentManager().beginTransaction().remove(welfare.mCurrentFragment).commitNow();
            // open() already sends one request to this path. The mine tab adds a second, and the
            // all tab adds none, so 1 or 2 replies are released.
            events.release(tab == R.id.tv_all ? 1 : 2);
        }
    }

    @Test
    public void anApplicationWithTheThirdGenderIsSentAndShownAgain() {
        logIn();
        JsonObject row = new JsonObject();
        String[] fields = {"id", "900", "ukey", "13800000001", "name", "张三", "sex", "其他", "address", "山东济南",
                "educational", "本科", "height", "175", "weight", "70", "birthday", "1990-05-01", "physiclalstatus", "优",
                "tel", "13800000001", "idnumber", "370102199005010011", "company", "龙泉科技", "type", "传播义工", "demons", "周末有空"};
        // i steps by 2: fields[i] is a key and fields[i + 1] its value, so fields must have an
        // even length.
        for (int i = 0; i < fields.length; i += 2) {
            row.addProperty(fields[i], fields[i + 1]);
        }
        // ischeck 1 leaves the form editable, so submit can be pressed.
        row.addProperty("ischeck", 1);
        JsonArray volunteers = standIn.table("volunteers");
        // The table is emptied so the record built above is the only one on file.
        while (volunteers.size() > 0) {
            volunteers.remove(0);
        }
        volunteers.add(row);
        try {
            ApplyVolunteerActivity form = apply();
            assertTrue(((RadioButton) form.findViewById(R.id.rb_other)).isChecked());
            form.findViewById(R.id.rb_other).performClick();
            send(form);
            assertEquals("其他", row.get("sex").getAsString());
        } finally {
            volunteers.remove(row);
        }
    }

    private static PublicWelfareActivity open() {
        return Robolectric.buildActivity(PublicWelfareActivity.class, new Intent().putExtra("title", "志愿公益")).setup().get();
    }

    private static ApplyVolunteerActivity apply() {
        // Opens the form the way a user would, from the list screen's right title text. It then
        // waits until loadingDialog closes, so the fields hold the record that was loaded.
        PublicWelfareActivity welfare = open();
        welfare.findViewById(R.id.righttext).performClick();
        ApplyVolunteerActivity form = Robolectric.buildActivity(ApplyVolunteerActivity.class,
                shadowOf(welfare).getNextStartedActivity()).setup().get();
        idleUntil("the application on file", () -> !form.loadingDialog.isShowing());
        return form;
    }

    private static void send(ApplyVolunteerActivity form) {
        // Submit first asks for confirmation. Success finishes the form and shows the toast saying
        // the application awaits review.
        form.findViewById(R.id.btn_submit).performClick();
        confirm(lastDialog());
        idleUntil("the application sent", form::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
    }

    private static void pick(ApplyVolunteerActivity form, int field, int option) {
        form.findViewById(field).performClick();
        AlertDialog picker = (AlertDialog) lastDialog();
        // The choice counts only once the positive button is pressed, so confirm follows the item
        // click.
        picker.getListView().performItemClick(null, option, option);
        confirm(picker);
    }

    private static void confirm(Dialog dialog) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(ApplyVolunteerActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static Dialog lastDialog() {
        // ShadowDialog lists dialogs in the order they were shown, so the last entry is the
        // newest. If none was shown, get(-1) throws.
        return ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
    }

    private static ListView list(PublicWelfareActivity welfare) {
        idleUntil("the tab", () -> welfare.mCurrentFragment.getView() != null);
        return (ListView) welfare.mCurrentFragment.getView().findViewById(R.id.list_view);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

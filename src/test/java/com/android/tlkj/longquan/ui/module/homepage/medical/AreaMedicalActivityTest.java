/*
 * Exercises the area-medical screen's tabs, the question form and the elder-care record form
 * through Robolectric, against standIn's routes and tables. Each test logs in, opens the screen
 * with open(), clicks a tab and waits with idleUntil for the asynchronous reply. Questions, photo
 * uploads and records written by a test are undone after each case by restoring saved copies of
 * three tables. Tests that reroute a path keep the old handler and restore it in finally. The
 * leave-early tests use HeldReplies so that the screen is destroyed while its request is still
 * pending.
 */
package com.android.tlkj.longquan.ui.module.homepage.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.HeldReplies;
import com.android.tlkj.longquan.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Handler;
import standin.Reply;

public class AreaMedicalActivityTest extends AppTest {
    /**
     * These are the tables the cases write to. kept holds one copy per table, in the same order,
     * so index i in putTheTablesBack pairs each copy with its name.
     */
    private static final String[] TABLES = {"qaOnline", "uploads", "oldAgeFiles"};
    private final List<JsonArray> kept = new ArrayList<>();

    @Before
    public void keepTheTables() {
        for (String table : TABLES) {
            // deepCopy detaches the copy, so a test's later writes to the table cannot change what
            // gets restored.
            kept.add(standIn.table(table).deepCopy());
        }
    }

    /** A case that adds questions, photos or records leaves the tables as the class's other cases expect them. */
    @After
    public void putTheTablesBack() {
        for (int i = 0; i < TABLES.length; i++) {
            // The same table object is emptied and refilled rather than replaced, so standIn keeps
            // working with the array it already holds.
            standIn.table(TABLES[i]).asList().clear();
            standIn.table(TABLES[i]).addAll(kept.get(i));
        }
    }

    @Test
    public void tabsAndAQuestionWithAPhotoThatThenShowsInTheList() throws Exception {
        logIn();
        ActivityController<AreaMedicalActivity> controller = open();
        AreaMedicalActivity activity = controller.get();
        assertEquals("http://203.0.113.10:9906/ZYG/Default.aspx", url(activity));
        // The reserve button only starts MedicalReserveActivity. That screen has its own test.
        click(activity.findViewById(R.id.btn_reserve));
        assertEquals(MedicalReserveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The intro tab loads an outside site in the same WebView.
        tab(activity, R.id.tv_intro);
        assertEquals("http://www.intro-site.example/", url(activity));

        tab(activity, R.id.tv_reply);
        // The seeded qaOnline table has one answered question for this user, so a single row is
        // expected.
        idleUntil("the answered question", () -> list(activity).getCount() == 1);
        assertEquals("已回复", text(list(activity), 0, R.id.tv_status));
        assertEquals("专家回复：建议规律作息，睡前少看手机。", text(list(activity), 0, R.id.tv_reply));

        click(activity.findViewById(R.id.btn_question));
        AskQuestionActivity ask = Robolectric.buildActivity(AskQuestionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The form's views only appear after setup has settled, so the test waits for the question
        // field.
        idleUntil("the form", () -> ask.findViewById(R.id.et_question) != null);
        ((EditText) ask.findViewById(R.id.et_question)).setText("膝盖疼怎么办？");
        ((GridView) ask.findViewById(R.id.grid_image)).performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Grid cell 0 opens the photo chooser, and choice 1 starts an activity for a result. The
        // test waits until that request has been recorded.
        idleUntil("the picker", () -> shadowOf(ask).peekNextStartedActivityForResult() != null);
        // A temporary file is returned as the picked photo through receiveResult, the same way the
        // picker's reply would arrive.
        File photo = File.createTempFile("knee", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // After one photo the grid has two cells.
        assertEquals(2, ((GridView) ask.findViewById(R.id.grid_image)).getAdapter().getCount());
        click(ask.findViewById(R.id.btn_commit));
        confirm();
        idleUntil("the question sent", ask::isFinishing);
        assertEquals("发送成功...", ShadowToast.getTextOfLatestToast());
        // The upload's targetid must equal the id of the qaOnline row whose text is the new
        // question, which ties the photo to that question.
        JsonObject upload = standIn.table("uploads").get(0).getAsJsonObject();
        assertEquals("QAOnlineImg", upload.get("field").getAsString());
        assertEquals(standIn.find("qaOnline", "demons", "膝盖疼怎么办？").get("id").getAsString(),
                upload.get("targetid").getAsString());

        // On resume the list reloads. The new, unanswered question comes first, ahead of the
        // seeded one.
        controller.pause().resume();
        idleUntil("the new question", () -> list(activity).getCount() == 2);
        assertEquals("提问内容：膝盖疼怎么办？", text(list(activity), 0, R.id.tv_question));
        assertEquals("待回复", text(list(activity), 0, R.id.tv_status));
    }

    @Test
    public void theElderCareRecordIsAddedThenShownAndUpdated() {
        logIn();
        ActivityController<AreaMedicalActivity> controller = open();
        AreaMedicalActivity activity = controller.get();
        tab(activity, R.id.tv_file);
        // With no record the card text stays as it is, so the test waits for the request itself to
        // have been seen.
        idleUntil("no record yet", () -> standIn.last("api/get_OldAgeFile.ashx") != null);
        assertEquals("填写养老档案卡", card(activity).getText().toString());
        click(card(activity));
        MedicalCardActivity form = Robolectric.buildActivity(MedicalCardActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // fields and values are parallel arrays: each value goes into the field at the same index.
        int[] fields = {R.id.et_name, R.id.et_height, R.id.et_weight, R.id.et_history, R.id.et_drug, R.id.et_allergy,
                R.id.et_linkman, R.id.et_tel, R.id.et_hobby};
        String[] values = {"张三", "170", "60", "高血压", "降压药", "青霉素", "张小三", "13900000000", "太极拳"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        ((RadioButton) form.findViewById(R.id.rb_male)).setChecked(true);
        click(form.findViewById(R.id.tv_birthday));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 4 reads back as 05 in the birthday text
        // checked after the reload.
        date.updateDate(1950, 4, 6);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        click(form.findViewById(R.id.tv_blood_type));
        AlertDialog blood = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the blood-type list is the one that reads back later as the AB type.
        blood.getListView().performItemClick(null, 2, 2);
        click(blood.getButton(DialogInterface.BUTTON_POSITIVE));
        ((RadioButton) form.findViewById(R.id.rb_join)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.rb_seven)).setChecked(true);
        click(form.findViewById(R.id.btn_submit));
        confirm();
        idleUntil("the record added", form::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // Resuming reloads the record, and the card text then switches from "fill in" to "view".
        controller.pause().resume();
        idleUntil("the record", () -> "查看养老档案卡".equals(card(activity).getText().toString()));
        click(card(activity));
        MedicalCardActivity again = Robolectric.buildActivity(MedicalCardActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("张三", text(again, R.id.et_name));
        assertEquals("1950-05-06", text(again, R.id.tv_birthday));
        assertEquals("AB型", text(again, R.id.tv_blood_type));
        assertTrue(((RadioButton) again.findViewById(R.id.rb_seven)).isChecked());
        // The time row is visible because rb_seven was saved as checked.
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_time).getVisibility());
        ((EditText) again.findViewById(R.id.et_weight)).setText("58");
        ((EditText) again.findViewById(R.id.et_tel)).setText("13900000000");
        click(again.findViewById(R.id.btn_submit));
        confirm();
        idleUntil("the record updated", again::isFinishing);
        // Submitting again updates the saved record instead of adding one, so the table still
        // holds a single row, with the new weight.
        assertEquals(1, standIn.table("oldAgeFiles").size());
        assertEquals("58", standIn.table("oldAgeFiles").get(0).getAsJsonObject().get("weight").getAsString());
    }

    @Test
    public void theUserLeavesBeforeTheRecordOrTheQuestionsCome() {
        // A record for the logged-in user's uid is seeded so that the record tab's request finds
        // data to return.
        JsonObject file = new JsonObject();
        file.addProperty("ukey", logIn().uid);
        file.addProperty("name", "张三");
        standIn.table("oldAgeFiles").add(file);
        ActivityController<AreaMedicalActivity> record = open();
        // Each screen is opened fresh, because the first one is destroyed by leaveBeforeTheReply.
        leaveBeforeTheReply("api/get_OldAgeFile.ashx", record, () -> tab(record.get(), R.id.tv_file));
        ActivityController<AreaMedicalActivity> questions = open();
        leaveBeforeTheReply("api/get_QAOnline.ashx", questions, () -> tab(questions.get(), R.id.tv_reply));
    }

    @Test
    public void anEmptyQuestionListShowsItsHintOnceWhenTheUserComesBack() {
        logIn();
        Handler questions = standIn.handler("api/get_QAOnline.ashx");
        // An ok reply with null data gives an empty question list.
        standIn.route("api/get_QAOnline.ashx", r -> Reply.ok(null));
        try {
            ActivityController<AreaMedicalActivity> controller = open();
            tab(controller.get(), R.id.tv_reply);
            idleUntil("the hint", () -> list(controller.get()).getCount() == 1);
            controller.pause().resume();
            // Once the reload's dialog has closed, a count of 1 shows that the hint row was not
            // added twice.
            idleUntil("the list again", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(1, list(controller.get()).getCount());
            assertEquals("暂无本类信息...", ((TextView) list(controller.get()).getAdapter().getView(0, null, null)).getText().toString());
        } finally {
            standIn.route("api/get_QAOnline.ashx", questions);
        }
    }

    @Test
    public void aPhotoThatFailsToUploadIsReported() throws Exception {
        logIn();
        Handler upload = standIn.handler("Account/UserUpload.ashx");
        // Every upload throws, so the photo never reaches the server.
        standIn.route("Account/UserUpload.ashx", r -> {
            throw new IllegalStateException("down");
        });
        try {
            AskQuestionActivity ask = ask("腰疼怎么办？", true).get();
            send(ask);
            idleUntil("the failure", () -> "图片上传失败...".equals(ShadowToast.getTextOfLatestToast()));
            // A failed photo keeps the form open so the user can try again.
            assertFalse(ask.isFinishing());
        } finally {
            standIn.route("Account/UserUpload.ashx", upload);
        }
    }

    @Test
    public void theUserLeavesBeforeTheQuestionOrItsPhotoIsTaken() throws Exception {
        logIn();
        ActivityController<AskQuestionActivity> question = ask("头晕怎么办？", false);
        // Without a photo, the pending request is the question post. With a photo, it is the
        // upload.
        leaveBeforeTheReply("api/post_QAOnline.ashx", question, () -> send(question.get()));
        ActivityController<AskQuestionActivity> photo = ask("手麻怎么办？", true);
        leaveBeforeTheReply("Account/UserUpload.ashx", photo, () -> send(photo.get()));
    }

    /**
     * The screen is started with only its title extra.
     */
    private static ActivityController<AreaMedicalActivity> open() {
        return Robolectric.buildActivity(AreaMedicalActivity.class, new Intent().putExtra("title", "区域医疗")).setup();
    }

    /** Opens the question form as the list's button does, and fills it in, with a photo when asked. */
    private static ActivityController<AskQuestionActivity> ask(String question, boolean photo) throws Exception {
        // The form is built directly with its title, not through the list's button.
        ActivityController<AskQuestionActivity> controller = Robolectric.buildActivity(AskQuestionActivity.class,
                new Intent().putExtra("title", "我要提问")).setup();
        AskQuestionActivity ask = controller.get();
        idleUntil("the form", () -> ask.findViewById(R.id.et_question) != null);
        ((EditText) ask.findViewById(R.id.et_question)).setText(question);
        // Uses the same chooser steps as the first test: grid cell 0, chooser item 1, then a
        // temporary file returned as the result.
        if (photo) {
            ((GridView) ask.findViewById(R.id.grid_image)).performItemClick(null, 0, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
            idleUntil("the picker", () -> shadowOf(ask).peekNextStartedActivityForResult() != null);
            File file = File.createTempFile("photo", ".png");
            Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(file)));
        }
        return controller;
    }

    private static void send(AskQuestionActivity ask) {
        // Commit opens a confirmation dialog, and confirm presses its positive button.
        click(ask.findViewById(R.id.btn_commit));
        confirm();
    }

    /** Starts the screen's request, leaves the screen before the reply, then lets the reply come. */
    private static void leaveBeforeTheReply(String path, ActivityController<?> screen, Runnable start) {
        // The held route has to exist before start runs, or the reply could arrive before the
        // screen is left.
        HeldReplies reply = new HeldReplies(standIn, path);
        start.run();
        reply.awaitRequest();
        // The screen goes through pause, stop and destroy while the request is waiting. The case
        // passes if releasing the one reply then causes no crash.
        screen.pause().stop().destroy();
        reply.release(1);
    }

    private static void tab(AreaMedicalActivity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Clicks and lets the click's work run (ButterKnife takes one click at a time). */
    private static void click(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // Always acts on the most recent dialog, so it must follow the click that opened the
        // confirmation.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static String url(AreaMedicalActivity activity) {
        // Reads the last URL that the shadow WebView was asked to load.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static ListView list(AreaMedicalActivity activity) {
        return activity.findViewById(R.id.lv_reply);
    }

    private static TextView card(AreaMedicalActivity activity) {
        return activity.findViewById(R.id.tv_card);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(ListView list, int position, int id) {
        // getView with a null convertView builds a fresh row, so it reads what the adapter holds
        // now.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}

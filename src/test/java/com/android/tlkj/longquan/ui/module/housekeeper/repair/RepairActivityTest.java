package com.android.tlkj.longquan.ui.module.housekeeper.repair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.HeldReplies;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.housekeeper.Pictures;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.Handler;
import standin.Reply;

public class RepairActivityTest extends AppTest {

    @Test
    public void repairWithAPhotoAndAVoiceMemoIsFiledUnderTheShownType() throws Exception {
        logIn();
        // Recording needs the permissions and the fake audio source set here.
        microphone();
        RepairActivity activity = open().get();
        TextView type = activity.findViewById(R.id.type);
        // The first seeded type is shown by default, and the repair below is stored with its id,
        // "1".
        assertEquals("水电维修", type.getText().toString());

        Pictures.pick(activity);
        Fragment recorder = record(activity);
        ((EditText) activity.findViewById(R.id.content)).setText("厨房水管漏水");
        // The commit button used here is the one on the voice tab's view.
        recorder.getView().findViewById(R.id.commit).performClick();
        idleUntil("the photo and the memo", () -> standIn.table("uploads").size() == 2);

        JsonObject repair = standIn.table("repairs").get(0).getAsJsonObject();
        assertEquals("1", repair.get("type").getAsString());
        for (String field : new String[]{"repairimg", "audio"}) {
            // Both the photo and the memo are tied to the new repair's id.
            assertEquals(repair.get("id").getAsString(), standIn.find("uploads", "field", field).get("targetid").getAsString());
        }
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(DefaultWebViewActivity.class.getName(), records.getComponent().getClassName());
        // After filing, the screen opens the repair records page for this user's ukey.
        assertEquals("http://203.0.113.10:9906/Repair/?ukey=13800000001", records.getStringExtra("url"));
    }

    @Test
    public void aPlayingMemoStopsWhenTheScreenCloses() throws Exception {
        logIn();
        microphone();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every source reports a 60-second duration, so playback can start on the recorded memo.
        ShadowMediaPlayer.setMediaInfoProvider(memo -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<RepairActivity> controller = open();
        record(controller.get()).getView().findViewById(R.id.play_but).performClick();
        // The first player created is the one playing the memo.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        controller.get().finish();
        controller.pause().stop().destroy();
        // END is the state after release, so closing the screen released the player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void withNoRepairTypesACommitIsRefused() {
        logIn();
        JsonArray types = standIn.table("repairTypes");
        JsonArray held = types.deepCopy();
        while (types.size() > 0) {
            types.remove(0);
        }
        try {
            RepairActivity activity = Robolectric.buildActivity(RepairActivity.class,
                    new Intent().putExtra("title", "报修服务")).setup().get();
            idleUntil("the repair types", () -> standIn.last("api/get_getRepairType.ashx") != null);
            ((EditText) activity.findViewById(R.id.content)).setText("厨房水管漏水");
            activity.findViewById(R.id.commit).performClick();
            assertEquals("未获取到类型...", ShadowToast.getTextOfLatestToast());
        } finally {
            // Puts the seeded types back whatever the outcome.
            types.addAll(held);
        }
    }

    @Test
    public void afterARefusedPhotoTheNextRepairIsConfirmed() throws Exception {
        logIn();
        Handler upload = standIn.handler("Account/UserUpload.ashx");
        AtomicInteger uploads = new AtomicInteger();
        // Only the second upload request fails, with a refusal message; the first and the third
        // reach the original handler.
        standIn.route("Account/UserUpload.ashx", r -> uploads.incrementAndGet() == 2 ? Reply.fail("图片过大") : upload.handle(r));
        try {
            RepairActivity activity = open().get();
            Pictures.pick(activity);
            Pictures.pick(activity);
            ((EditText) activity.findViewById(R.id.content)).setText("厨房水管漏水");
            activity.findViewById(R.id.commit).performClick();
            idleUntil("the refusal", () -> "图片过大".equals(ShadowToast.getTextOfLatestToast()));
            // The condition holds only from its 41st check on, which gives the first photo's
            // upload time to finish after the refusal.
            int[] turns = {0};
            idleUntil("the other photo", () -> ++turns[0] > 40);

            GridView grid = activity.findViewById(R.id.grid_image);
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            ((EditText) activity.findViewById(R.id.content)).setText("厨房水管漏水");
            // This is the third upload request, so it goes through and the repair is confirmed.
            activity.findViewById(R.id.commit).performClick();
            idleUntil("the repair confirmed", () -> "发送成功...".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(DefaultWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restores the original upload handler before clearing the tables.
            standIn.route("Account/UserUpload.ashx", upload);
            clear();
        }
    }

    @Test
    public void aPhotoUploadedAfterTheScreenClosedIsDropped() throws Exception {
        logIn();
        ActivityController<RepairActivity> controller = open();
        Pictures.pick(controller.get());
        ((EditText) controller.get().findViewById(R.id.content)).setText("厨房水管漏水");
        // Holds the upload reply so the screen is destroyed before it is answered.
        HeldReplies upload = new HeldReplies(standIn, "Account/UserUpload.ashx");
        controller.get().findViewById(R.id.commit).performClick();
        upload.awaitRequest();
        controller.get().finish();
        controller.pause().stop().destroy();
        try {
            // The case passes if the late reply throws nothing.
            upload.release(1);
        } finally {
            clear();
        }
    }

    private static ActivityController<RepairActivity> open() {
        ActivityController<RepairActivity> controller = Robolectric.buildActivity(RepairActivity.class,
                new Intent().putExtra("title", "报修服务")).setup();
        TextView type = controller.get().findViewById(R.id.type);
        // The type label fills once the types reply is handled, so callers start with a type
        // shown.
        idleUntil("the repair types", () -> type.getText().length() > 0);
        return controller;
    }

    private static void microphone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each read waits 20 ms and reports the whole buffer as filled, so a recording grows at a
        // steady pace without real audio.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Sets the interrupt flag again so the recording thread can still see it.
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
    }

    /** Records a short memo on the voice tab and returns that tab. */
    private static Fragment record(RepairActivity activity) throws InterruptedException {
        // This button in the activity switches to the voice tab; the one clicked in the tab below
        // starts recording.
        activity.findViewById(R.id.recorder_but).performClick();
        // Lets the tab's fragment transaction run so its child fragment can be found.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment recorder = activity.getSupportFragmentManager().findFragmentByTag("Fragment_1")
                .getChildFragmentManager().findFragmentByTag("Fragment_2");
        recorder.getView().findViewById(R.id.recorder_but).performClick();
        // Gives the recorder 200 ms of real time, about ten 20 ms reads, so the memo has content
        // before stop.
        Thread.sleep(200);
        recorder.getView().findViewById(R.id.stop_but).performClick();
        return recorder;
    }

    /** Drops the repairs and uploads a case made, so that each case finds the stand-in as seeded. */
    private static void clear() {
        // Empties both tables completely, not just one row each.
        for (String table : new String[]{"repairs", "uploads"}) {
            while (standIn.table(table).size() > 0) {
                standIn.table(table).remove(0);
            }
        }
    }
}

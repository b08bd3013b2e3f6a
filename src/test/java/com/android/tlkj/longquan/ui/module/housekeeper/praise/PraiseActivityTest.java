package com.android.tlkj.longquan.ui.module.housekeeper.praise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.HeldReplies;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.LinLiItem;
import com.android.tlkj.longquan.ui.module.homepage.neighbor.LinqDetailActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.Pictures;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PraiseActivityTest extends AppTest {
    private static Intent praise(PraiseActivity activity, String content) {
        ((EditText) activity.findViewById(R.id.title)).setText("表扬");
        ((EditText) activity.findViewById(R.id.content)).setText(content);
        activity.findViewById(R.id.commit).performClick();
        idleUntil("the praise history", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("发送成功...", ShadowToast.getTextOfLatestToast());
        // Taking the intent rather than peeking clears it, so the next call's wait sees only the
        // activity that call started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void praisesWithPhotosAreSentAndTheHistoryShowsTheResidentsOwn() throws Exception {
        logIn();
        PraiseActivity activity = Robolectric.buildActivity(PraiseActivity.class,
                new Intent().putExtra("title", "表扬物业")).setup().get();
        Pictures.pick(activity);
        Pictures.pick(activity);
        praise(activity, "保洁阿姨把楼道打扫得很干净");
        // One upload row for each of the two picked photos.
        assertEquals(2, standIn.table("uploads").size());

        GridView grid = activity.findViewById(R.id.grid_image);
        // After this tap the second praise sends one photo, so the upload count goes from 2 to 3.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent history = praise(activity, "门卫大叔帮我搬了家具");
        assertEquals(PraiseHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(3, standIn.table("uploads").size());

        // The neighbour is a copy of the resident with another uid, so only ownership tells their
        // posts apart.
        JsonObject neighbour = standIn.table("users").get(0).getAsJsonObject().deepCopy();
        neighbour.addProperty("uid", "13800000002");
        standIn.table("users").add(neighbour);
        JsonObject theirs = standIn.find("linqbbs", "content", "门卫大叔帮我搬了家具").deepCopy();
        // A separate bbsid keeps the copy from colliding with the resident's post.
        theirs.addProperty("bbsid", "999");
        theirs.addProperty("uid", "13800000002");
        standIn.table("linqbbs").add(theirs);

        PraiseHistoryActivity page = Robolectric.buildActivity(PraiseHistoryActivity.class, history).setup().get();
        ListView list = page.findViewById(R.id.listview);
        idleUntil("the history", () -> list.getAdapter().getCount() > 0);
        // The neighbour's copy carries the same text but is left out, so two rows remain.
        assertEquals(2, list.getAdapter().getCount());
        TextView newest = list.getAdapter().getView(0, null, list).findViewById(R.id.content);
        assertEquals("门卫大叔帮我搬了家具", newest.getText().toString());

        // Row 1 is the older praise, the first one sent.
        list.getAdapter().getView(1, null, list).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(LinqDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("isPraise", false));
        assertEquals("保洁阿姨把楼道打扫得很干净", ((LinLiItem) detail.getSerializableExtra("item")).summary);
    }

    @Test
    public void aPhotoUploadedAfterTheScreenClosedIsDropped() throws Exception {
        logIn();
        ActivityController<PraiseActivity> controller = Robolectric.buildActivity(PraiseActivity.class,
                new Intent().putExtra("title", "表扬物业")).setup();
        Pictures.pick(controller.get());
        ((EditText) controller.get().findViewById(R.id.title)).setText("表扬");
        ((EditText) controller.get().findViewById(R.id.content)).setText("电工师傅半夜来修好了停电");
        // Holds the upload reply so the screen can be closed before it is answered.
        HeldReplies upload = new HeldReplies(standIn, "Account/UserUpload.ashx");
        controller.get().findViewById(R.id.commit).performClick();
        upload.awaitRequest();
        controller.get().finish();
        // The case passes if the held reply, released after destroy, throws nothing.
        controller.pause().stop().destroy();
        try {
            upload.release(1);
        } finally {
            // Removes the post and the last upload row that this submission left behind.
            standIn.table("linqbbs").remove(standIn.find("linqbbs", "content", "电工师傅半夜来修好了停电"));
            standIn.table("uploads").remove(standIn.table("uploads").size() - 1);
        }
    }
}

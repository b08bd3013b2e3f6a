/*
 * Posts a praise with a picture, then checks the post, its upload and the praise board the screen
 * switches to. A second praise has its upload reply held until its screen is destroyed. That late
 * reply must still be stored without the screen being there.
 */
package com.android.tlkj.longquan.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.HeldReplies;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.fragment.LDBBSFragment;
import com.android.tlkj.longquan.ui.module.housekeeper.Pictures;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PraiseActivityTest extends AppTest {

    @Test
    public void praiseWithAPhotoIsPostedThenThePraiseBoardShowsIt() throws Exception {
        logIn();
        PraiseActivity activity = Robolectric.buildActivity(PraiseActivity.class,
                new Intent().putExtra("title", "表扬物业")).setup().get();
        // Adds one picture to the form, so the commit also uploads it.
        Pictures.pick(activity);
        ((EditText) activity.findViewById(R.id.title)).setText("感谢保安");
        ((EditText) activity.findViewById(R.id.content)).setText("帮我把家具搬上了楼");
        activity.findViewById(R.id.commit).performClick();
        // The upload carries the post's id, so once the upload is stored the post exists too.
        idleUntil("the photo upload", () -> standIn.table("uploads").size() == 1);

        JsonObject post = standIn.find("linqbbs", "content", "帮我把家具搬上了楼");
        assertEquals("2015d357-c7ce-4804-81a1-12967b4147b8", post.get("bordid").getAsString());
        JsonObject upload = standIn.table("uploads").get(0).getAsJsonObject();
        assertEquals("LinqBbsImg", upload.get("field").getAsString());
        // The picture is tied to the new post through the post's id.
        assertEquals(post.get("bbsid").getAsString(), upload.get("targetid").getAsString());

        // After the commit, the screen shows the board fragment for the praise board.
        LDBBSFragment board = (LDBBSFragment) activity.mCurrentFragment;
        assertEquals("2015d357-c7ce-4804-81a1-12967b4147b8", board.brId);
        ListView list = board.getView().findViewById(R.id.listview);
        // The board's adapter is set only once its list has loaded.
        idleUntil("the praise board", () -> list.getAdapter() != null);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("帮我把家具搬上了楼", ((TextView) first.findViewById(R.id.content)).getText().toString());
        assertEquals("表扬信", ((TextView) first.findViewById(R.id.type)).getText().toString());

        // a second praise whose photo upload ends after the resident left the board
        ActivityController<PraiseActivity> controller = Robolectric.buildActivity(PraiseActivity.class,
                new Intent().putExtra("title", "表扬物业")).setup();
        PraiseActivity again = controller.get();
        // Created before the click, so the first upload is already held.
        HeldReplies held = new HeldReplies(standIn, "Account/UserUpload.ashx");
        Pictures.pick(again);
        ((EditText) again.findViewById(R.id.title)).setText("感谢保洁");
        ((EditText) again.findViewById(R.id.content)).setText("楼道打扫得很干净");
        again.findViewById(R.id.commit).performClick();
        // The screen moves to the board while the upload reply is still held.
        idleUntil("the praise board", () -> again.mCurrentFragment instanceof LDBBSFragment);
        controller.pause().stop().destroy();
        // The upload reply goes out only after the screen is destroyed, and both uploads must then
        // be stored.
        held.release(1);
        assertEquals(2, standIn.table("uploads").size());
    }
}

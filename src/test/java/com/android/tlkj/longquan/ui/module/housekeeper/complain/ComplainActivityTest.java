package com.android.tlkj.longquan.ui.module.housekeeper.complain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.HeldReplies;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.housekeeper.Pictures;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ComplainActivityTest extends AppTest {

    @Test
    public void complaintWithAPhotoIsFiledAndTheListTabOpens() throws Exception {
        logIn();
        ComplainActivity activity = Robolectric.buildActivity(ComplainActivity.class,
                new Intent().putExtra("title", "投诉建议")).setup().get();
        TextView type = activity.findViewById(R.id.type);
        // The type label is filled once the types reply is handled, and not before.
        idleUntil("the complaint types", () -> type.getText().length() > 0);
        assertEquals("意见建议", type.getText().toString());

        Pictures.pick(activity);
        ((EditText) activity.findViewById(R.id.title)).setText("楼道灯不亮");
        ((EditText) activity.findViewById(R.id.content)).setText("3单元楼道灯坏了一周");
        activity.findViewById(R.id.commit).performClick();
        // The upload row appears first; the wait for the toast below comes after it.
        idleUntil("the photo upload", () -> standIn.table("uploads").size() == 1);
        idleUntil("the toast", () -> "发送成功...".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject complaint = standIn.table("suggestions").get(0).getAsJsonObject();
        // The complaint is filed under the id of the type shown by default, which is "2" in the
        // seeded types.
        assertEquals("2", complaint.get("type").getAsString());
        assertEquals("楼道灯不亮", complaint.get("title").getAsString());
        JsonObject upload = standIn.table("uploads").get(0).getAsJsonObject();
        assertEquals("suggestimg", upload.get("field").getAsString());
        // The photo row points at the complaint through targetid, under the suggestimg field.
        assertEquals(complaint.get("id").getAsString(), upload.get("targetid").getAsString());
        // A blank title shows the form is reset after sending.
        assertEquals("", ((EditText) activity.findViewById(R.id.title)).getText().toString());

        // The list tab is the fragment tagged Fragment_2; its WebView URL carries this user's
        // ukey.
        WebView list = activity.getSupportFragmentManager().findFragmentByTag("Fragment_2").getView().findViewById(R.id.webView);
        assertEquals("http://203.0.113.10:9906/suggestion/?ukey=13800000001&xmid=58", shadowOf(list).getLastLoadedUrl());
    }

    @Test
    public void withNoComplaintTypesACommitIsRefused() {
        logIn();
        JsonArray types = standIn.table("suggestionTypes");
        // The copy is added back in the finally block, so the seeded types return however the case
        // ends.
        JsonArray held = types.deepCopy();
        while (types.size() > 0) {
            types.remove(0);
        }
        try {
            ComplainActivity activity = Robolectric.buildActivity(ComplainActivity.class,
                    new Intent().putExtra("title", "投诉建议")).setup().get();
            // Waits only until the types request has been recorded; the commit below is expected
            // to find no type.
            idleUntil("the complaint types", () -> standIn.last("api/get_SuggestionType.ashx") != null);
            ((EditText) activity.findViewById(R.id.title)).setText("楼道灯不亮");
            ((EditText) activity.findViewById(R.id.content)).setText("3单元楼道灯坏了一周");
            activity.findViewById(R.id.commit).performClick();
            assertEquals("未获取到类型...", ShadowToast.getTextOfLatestToast());
        } finally {
            types.addAll(held);
        }
    }

    @Test
    public void aPhotoUploadedAfterTheScreenClosedIsDropped() throws Exception {
        logIn();
        ActivityController<ComplainActivity> controller = Robolectric.buildActivity(ComplainActivity.class,
                new Intent().putExtra("title", "投诉建议")).setup();
        ComplainActivity activity = controller.get();
        TextView type = activity.findViewById(R.id.type);
        idleUntil("the complaint types", () -> type.getText().length() > 0);
        Pictures.pick(activity);
        ((EditText) activity.findViewById(R.id.title)).setText("楼道灯不亮");
        ((EditText) activity.findViewById(R.id.content)).setText("3单元楼道灯坏了一周");
        // Holds the upload reply so the screen can be closed before it is answered.
        HeldReplies upload = new HeldReplies(standIn, "Account/UserUpload.ashx");
        activity.findViewById(R.id.commit).performClick();
        upload.awaitRequest();
        activity.finish();
        // The complaint is destroyed before the held reply is released; the case passes if the
        // late reply throws nothing.
        controller.pause().stop().destroy();
        try {
            upload.release(1);
        } finally {
            standIn.table("suggestions").remove(0);
            standIn.table("uploads").remove(0);
        }
    }
}

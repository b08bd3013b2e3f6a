package com.android.tlkj.longquan.ui.module.housekeeper.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.HeldReplies;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.housekeeper.Pictures;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BuildManageActivityTest extends AppTest {

    @Test
    public void rulesPageThenOneDecorationFormWithPictures() {
        logIn();
        BuildManageActivity manage = open();
        assertEquals("http://203.0.113.10:9906/DecorateForm/View.aspx?type=4",
                shadowOf((WebView) manage.findViewById(R.id.webView)).getLastLoadedUrl());
        // With no form on file yet, submit opens the input screen rather than the
        // already-submitted dialog seen at the end.
        manage.findViewById(R.id.btn_submit).performClick();
        Intent next = shadowOf(manage).getNextStartedActivity();
        assertEquals(FileInputActivity.class.getName(), next.getComponent().getClassName());

        FileInputActivity input = Robolectric.buildActivity(FileInputActivity.class, next).setup().get();
        GridView grid = input.findViewById(R.id.grid_image);
        for (int i = 0; i < 2; i++) {
            // Each round takes the camera path: item 0 of the add dialog, with the result carrying
            // a bitmap in the "data" extra instead of a file Uri.
            grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
            ((AlertDialog) lastDialog()).getListView().performItemClick(null, 0, 0);
            shadowOf(input).receiveResult(shadowOf(input).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
        // Two pictures plus the trailing add cell.
        assertEquals(3, grid.getAdapter().getCount());
        ((EditText) input.findViewById(R.id.et_question)).setText("客厅改造，拆除非承重墙");
        input.findViewById(R.id.btn_submit).performClick();
        ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sending ends by finishing the input screen, so that is the signal that every upload has
        // been answered.
        idleUntil("the form and its pictures sent", input::isFinishing);
        assertEquals("发送成功...", ShadowToast.getTextOfLatestToast());

        JsonObject form = standIn.find("decorateForms", "ukey", "13800000001");
        assertEquals("客厅改造，拆除非承重墙", form.get("Contents").getAsString());
        // Only uploads tied to this form's ID under the DecorateForm field are counted, so rows
        // left by other cases cannot change the total of 2.
        int pictures = 0;
        for (JsonElement e : standIn.table("uploads")) {
            if (e.getAsJsonObject().get("targetid").getAsString().equals(form.get("ID").getAsString())
                    && e.getAsJsonObject().get("field").getAsString().equals("DecorateForm")) {
                pictures++;
            }
        }
        assertEquals(2, pictures);

        BuildManageActivity again = open();
        // Clears anything queued earlier so the null check below covers only this click.
        shadowOf(again).clearNextStartedActivities();
        again.findViewById(R.id.btn_submit).performClick();
        // Lets the already-submitted dialog be shown before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("您已经提交了资料信息",
                ((TextView) lastDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aPictureUploadedAfterTheFormWasLeftIsDropped() throws Exception {
        logIn();
        JsonArray forms = standIn.table("decorateForms");
        // Starts the submission below from no form on file for this user.
        forms.remove(standIn.find("decorateForms", "ukey", "13800000001"));
        ActivityController<FileInputActivity> controller = Robolectric.buildActivity(FileInputActivity.class,
                new Intent().putExtra("title", "录入资料")).setup();
        Pictures.pick(controller.get());
        ((EditText) controller.get().findViewById(R.id.et_question)).setText("客厅改造，拆除非承重墙");
        // Holds the upload reply so the screen can be closed while the request is still open.
        HeldReplies upload = new HeldReplies(standIn, "Account/UserUpload.ashx");
        controller.get().findViewById(R.id.btn_submit).performClick();
        ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        upload.awaitRequest();
        controller.get().finish();
        // The screen is finished and destroyed before the held reply goes out; the case passes if
        // that late reply throws nothing.
        controller.pause().stop().destroy();
        try {
            upload.release(1);
        } finally {
            // Removes the form this submission created, even if the release throws.
            forms.remove(standIn.find("decorateForms", "ukey", "13800000001"));
        }
    }

    private static BuildManageActivity open() {
        BuildManageActivity manage = Robolectric.buildActivity(BuildManageActivity.class,
                new Intent().putExtra("title", "装修管理")).setup().get();
        // The loading dialog closes once the lookup of this user's form is answered, so later
        // clicks act on the loaded state.
        idleUntil("the form on file", () -> !manage.loadingDialog.isShowing());
        return manage;
    }

    private static Dialog lastDialog() {
        // Returns the most recently shown dialog; it throws if none has been shown.
        return ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
    }
}

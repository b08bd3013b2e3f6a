/*
 * Checks the personal settings screen reached from the settings tab: the rows it shows, editing
 * contact details, changing the password, uploading an avatar, and leaving while replies are
 * pending. profile() opens the screen the way a resident does and builds UserProfileActivity from
 * the intent that was started. Rows are EditInfoView widgets whose values are read with content().
 * Child screens are built by hand from the intents the profile starts, and their outcomes are fed
 * back with receiveResult. Some tests undo their edits to standIn's tables in finally blocks or
 * restart standIn.
 */
package com.android.tlkj.longquan.ui.module.minepage.info;

import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.awaitNext;
import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.grant;
import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.launch;
import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.next;
import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.login.LoginActivity;
import com.android.tlkj.longquan.ui.module.main.HomeActivity;
import com.android.tlkj.longquan.ui.view.EditInfoView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Request;
import standin.StandIn;

public class UserProfileTest extends AppTest {

    /**
     * Taps the fourth tab and then the header layout. The started intent must carry the
     * personal-settings title before the profile activity is built from it.
     */
    private static UserProfileActivity profile() {
        HomeActivity home = launch();
        tap(home, R.id.home_tab4);
        tap(home, R.id.linearLayout);
        Intent open = next(home);
        assertEquals("个人设置", open.getStringExtra("title"));
        return Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
    }

    /**
     * Reads the value half of an EditInfoView row; the label is read with getName instead.
     */
    private static String content(Activity activity, int id) {
        return ((EditInfoView) activity.findViewById(id)).getContent();
    }

    @Test
    public void profileShowsTheResidentsDetails() {
        User user = logIn();
        UserProfileActivity profile = profile();
        assertEquals(user.name, content(profile, R.id.name_layout));
        assertEquals(user.Score, content(profile, R.id.score_layout));
        // The address is checked against a literal because, unlike the settings header, it ends at
        // the room number without the final character the header shows.
        assertEquals("龙泉花园1号楼1单元101", content(profile, R.id.address_layout));
        assertEquals(user.tel, content(profile, R.id.contact_layout));
        assertEquals(user.email, content(profile, R.id.email_layout));
        assertEquals(user.ldmc, content(profile, R.id.ldmc_layout));
        assertEquals(user.unitid, content(profile, R.id.unitcount_layout));
        assertEquals(user.roomid, content(profile, R.id.roomid_layout));
    }

    @Test
    public void profileOpenedWithNoResidentStoredShowsItsRows() {
        // as Android recreates it under the login screen after a password change logged out
        User.deleteUser();
        // With no stored user, the screen must still build and label its rows; only the name row's
        // label is checked.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("title", "个人设置")).setup().get();
        assertEquals("姓名", ((EditInfoView) profile.findViewById(R.id.name_layout)).getName());
    }

    @Test
    public void leavingBeforeTheRepliesArriveIsNoCrash() {
        logIn();
        // Gives the resident a photo in standIn's users table. The stored user only gains that
        // photo once the profile's refresh reply has been saved, which makes the refresh
        // observable.
        JsonObject resident = standIn.table("users").get(0).getAsJsonObject();
        resident.addProperty("photo", "UploadFiles/13800000001.png");
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra("title", "个人设置")).setup();
        tap(profile.get(), R.id.contact_layout);
        // RESULT_OK from the edit screen makes the profile ask for the resident again, and the
        // activity is destroyed right after, before the reply arrives.
        shadowOf(profile.get()).receiveResult(next(profile.get()), Activity.RESULT_OK, null);
        profile.pause().stop().destroy();
        // The reply must still be saved after the screen is gone, as the stored photo path shows.
        idleUntil("the refreshed resident", () -> "UploadFiles/13800000001.png".equals(User.getUserFromDb().photo));

        // The second half covers an avatar upload left running. Permissions and mounted external
        // storage are set before the camera option is chosen.
        grant("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class, new Intent().putExtra("title", "个人设置")).setup().get();
        tap(screen, R.id.avatar_layout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Remembers the last upload request so the loop below can tell when a new one has been
        // sent.
        Request before = standIn.last("Account/UserUpload.ashx");
        shadowOf(screen).receiveResult(next(screen), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
        // Runs main-looper tasks one at a time, capped at a million, and only until the upload
        // request appears. This way the fragment is removed while the reply is still pending
        // rather than after it has been handled.
        for (int i = 0; i < 1000000 && standIn.last("Account/UserUpload.ashx") == before; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // commitNow removes the current fragment at once, so the upload's reply reaches a fragment
        // that is already gone.
        screen.getSupportFragmentManager().beginTransaction().remove(screen.mCurrentFragment).commitNow();
        int[] rounds = {0};
        // The condition is true only on its 61st check, so this idles a fixed number of rounds for
        // the reply; the test passes if nothing throws.
        idleUntil("the upload's reply", () -> ++rounds[0] > 60);
        // Restarts standIn so the changed photo and the upload record do not carry into later
        // tests.
        standIn.close();
        standIn = StandIn.start().useAsSystemProxy();
    }

    @Test
    public void newAvatarIsUploadedAndShown() {
        logIn();
        // Camera and storage permissions and mounted external storage are set before the tap, for
        // the camera option to go on to its intent.
        grant("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserProfileActivity profile = profile();
        tap(profile, R.id.avatar_layout);
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the source dialog is the camera choice, as the IMAGE_CAPTURE action below
        // confirms.
        sources.performItemClick(null, 0, 0);
        Intent camera = next(profile);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The result holds a small bitmap in the data extra, the form an IMAGE_CAPTURE result
        // takes when no output file was given.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));

        // Done once the stored photo points under UploadFiles/ and a request for that path has
        // been recorded, meaning the new avatar was fetched for display.
        idleUntil("the new avatar", () -> User.getUserFromDb().photo.startsWith("UploadFiles/") && standIn.last(User.getUserFromDb().photo) != null);
        assertEquals("修改成功...", ShadowToast.getTextOfLatestToast());
        // The first row of standIn's uploads table must be the faceimg field, and its URL must be
        // exactly what was stored as the resident's photo.
        JsonObject upload = standIn.table("uploads").get(0).getAsJsonObject();
        assertEquals("faceimg", upload.get("field").getAsString());
        assertEquals(upload.get("url").getAsString(), User.getUserFromDb().photo);
    }

    @Test
    public void contactDetailsAreChanged() {
        logIn();
        UserProfileActivity profile = profile();
        tap(profile, R.id.contact_layout);
        Intent edit = next(profile);
        assertEquals("联系方式", edit.getStringExtra("title"));
        EditInfoActivity editor = Robolectric.buildActivity(EditInfoActivity.class, edit).setup().get();
        EditText field = editor.findViewById(R.id.edit_info);
        // The contact field accepts digits only.
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        field.setText("13912345678");
        tap(editor, R.id.commit_but);
        // The editor finishes itself once the change is accepted, so finishing marks completion.
        idleUntil("the change", editor::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The new number must reach standIn's users table, not just the screen.
        assertEquals("13912345678", standIn.table("users").get(0).getAsJsonObject().get("tel").getAsString());

        // Hands the edit screen's RESULT_OK back to the profile, which then reloads and shows the
        // new number.
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, null);
        idleUntil("the refreshed profile", () -> "13912345678".equals(content(profile, R.id.contact_layout)));
    }

    @Test
    public void passwordChangeLogsOutAndTheNewOneLogsIn() {
        logIn();
        UserProfileActivity profile = profile();
        tap(profile, R.id.password_layout);
        EditPwdActivity editor = Robolectric.buildActivity(EditPwdActivity.class, next(profile)).setup().get();
        // Remembers the last update request so the test can show that a wrong old password sends
        // nothing.
        Request before = standIn.last("Account/UserUpdate.ashx");
        ((EditText) editor.findViewById(R.id.old_pwd)).setText("111111");
        tap(editor, R.id.commit_but);
        // The wrong old password is refused with a toast, and the last update request is still the
        // same object, so no request went out.
        assertEquals("旧密码输入错误...", ShadowToast.getTextOfLatestToast());
        assertSame(before, standIn.last("Account/UserUpdate.ashx"));

        ((EditText) editor.findViewById(R.id.old_pwd)).setText("123456");
        ((EditText) editor.findViewById(R.id.new_pwd)).setText("654321");
        ((EditText) editor.findViewById(R.id.new_pwd2)).setText("654321");
        // 123456 is the seeded old password, and the new one is typed identically twice.
        tap(editor, R.id.commit_but);
        JsonObject resident = standIn.table("users").get(0).getAsJsonObject();
        try {
            // awaitNext waits for the editor to start its next activity, which must be the login
            // screen.
            Intent toLogin = awaitNext(editor);
            assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
            // back from the login screen leaves no screen of the logged-out resident
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The forced log-out also removes the stored user.
            assertNull(User.getUserFromDb());
            grant("android.permission.READ_PHONE_STATE");
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.name)).setText("13800000001");
            ((EditText) login.findViewById(R.id.pwd)).setText("654321");
            tap(login, R.id.login);
            // Logging in with the new password reaches HomeActivity, which shows that standIn
            // saved the change.
            assertEquals(HomeActivity.class.getName(), awaitNext(login).getComponent().getClassName());
        } finally {
            // Puts the seeded password back whatever happened, so other tests can still log in
            // with 123456.
            resident.addProperty("password", "123456");
        }
    }
}

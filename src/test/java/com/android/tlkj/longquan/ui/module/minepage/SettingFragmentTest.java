/*
 * Drives the settings list on the home screen's fourth tab, checking what the header and rows show
 * and what each row or button starts. Each test logs a resident in first, and mine() then launches
 * HomeActivity on that tab. row() and click() reach entries by position, so the tests depend on
 * the adapter's row order: points at 0, personal info at 2, invite at 3, cache at 4, about at 5
 * and update check at 6.
 */
package com.android.tlkj.longquan.ui.module.minepage;

import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.dialog;
import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.grant;
import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.launch;
import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.next;
import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.press;
import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.login.LoginActivity;
import com.android.tlkj.longquan.ui.module.main.HomeActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingFragmentTest extends AppTest {

    /**
     * Launches the home screen and switches to the fourth tab, where the settings list lives.
     */
    private static HomeActivity mine() {
        HomeActivity home = launch();
        tap(home, R.id.home_tab4);
        return home;
    }

    /**
     * Asks the adapter for a fresh view of the position instead of reading a child of the
     * ListView, so it works even if that row is off screen or not laid out yet.
     */
    private static String row(HomeActivity home, int position) {
        ListView list = home.findViewById(R.id.setting_listview);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.content)).getText().toString();
    }

    /**
     * Clicks with a newly built row view, which is enough for the list's item-click listener; the
     * position also serves as the row id.
     */
    private static void click(HomeActivity home, int position) {
        ListView list = home.findViewById(R.id.setting_listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void headerShowsTheResident() {
        User user = logIn();
        // The photo path is saved on the stored user before the tab opens, so the header loads its
        // avatar from that path.
        user.photo = "UploadFiles/13800000001.png";
        user.save();
        HomeActivity home = mine();
        assertEquals("张三", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertEquals("龙泉花园1号楼1单元101室", ((TextView) home.findViewById(R.id.user_add)).getText().toString());
        assertEquals("我的积分：100", row(home, 0));
        ImageView avatar = home.findViewById(R.id.avatar);
        // The avatar loads asynchronously, so the test waits until a request for the photo path
        // has been recorded and the ImageView holds a drawable 64 pixels wide.
        idleUntil("the avatar", () -> standIn.last("UploadFiles/13800000001.png") != null && avatar.getDrawable().getIntrinsicWidth() == 64);
    }

    @Test
    public void dailyCheckInAddsPoints() {
        logIn();
        HomeActivity home = mine();
        tap(home, R.id.user_signin);
        // The check-in reply arrives asynchronously, so the toast is awaited before the stored
        // score is read.
        idleUntil("the check-in", () -> "签到成功...".equals(ShadowToast.getTextOfLatestToast()));
        String score = User.getUserFromDb().Score;
        // The header test shows a starting score of 100. A different stored value proves the
        // check-in saved points, and the points row must show that same value.
        assertNotEquals("100", score);
        assertEquals("我的积分：" + score, row(home, 0));
    }

    @Test
    public void inviteFamilyAndAboutUsOpen() {
        logIn();
        HomeActivity home = mine();
        click(home, 3);
        // next(home) returns the intent the invite row started, and that intent is then used to
        // build the invite screen itself.
        Intent invite = next(home);
        assertEquals("邀请家人", invite.getStringExtra("title"));
        InviteFamilyActivity family = Robolectric.buildActivity(InviteFamilyActivity.class, invite).setup().get();
        assertTrue(((TextView) family.findViewById(R.id.tv_content)).getText().toString().contains("龙泉花园1号楼1单元101室"));
        click(home, 5);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next(home)).setup().get();
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.titleText)).getText().toString());
        assertEquals("龙泉社区\n版本：1.0", ((TextView) about.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void personalInfoRowOpensTheCompletionPage() {
        logIn();
        HomeActivity home = mine();
        click(home, 2);
        Intent page = next(home);
        assertEquals(DefaultWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The URL carries the logged-in account name as ukey.
        assertEquals("http://203.0.113.10:9906/Account/Complete.aspx?ukey=13800000001&xmid=58", page.getStringExtra("url"));
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        logIn();
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Writes 2048 bytes into the app cache directory so that the cache row cannot already read
        // 0B before clearing.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "old.tmp"))) {
            out.write(new byte[2048]);
        }
        HomeActivity home = mine();
        assertNotEquals("清除缓存：0B", row(home, 4));
        click(home, 4);
        // button1 is the positive button: the cache is only cleared after the confirmation.
        press(dialog("确定清除缓存数据？"), android.R.id.button1);
        // The row is polled because the size shows 0B only after the clear has run.
        idleUntil("the emptied cache", () -> "清除缓存：0B".equals(row(home, 4)));
    }

    @Test
    public void updateCheckTellsOrOffersTheDownload() {
        logIn();
        // Storage permissions are granted up front because accepting an update queues a download.
        grant("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        HomeActivity home = mine();
        click(home, 6);
        // With the appVersion record as seeded, the check reports the app as current and only a
        // toast appears.
        idleUntil("the answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Editing the first appVersion record in place changes standIn's next answer, and
        // versionCode 2 makes the check offer an update.
        JsonObject version = standIn.table("appVersion").get(0).getAsJsonObject();
        version.addProperty("versionCode", 2);
        try {
            click(home, 6);
            idleUntil("the update prompt", () -> dialog("新版本：1.0\n修复了一些问题") != null);
            press(dialog("新版本：1.0\n修复了一些问题"), android.R.id.button1);
            DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
            // Confirming the prompt must enqueue exactly one request with the system
            // DownloadManager.
            assertEquals(1, shadowOf(downloads).getRequestCount());
        } finally {
            // Restores versionCode 1 even when an assertion fails, so the change does not outlive
            // this test.
            version.addProperty("versionCode", 1);
        }
    }

    @Test
    public void logOutForgetsTheResident() {
        logIn();
        HomeActivity home = mine();
        tap(home, R.id.setting_exit);
        press(dialog("确定退出登录？"), android.R.id.button1);
        // Confirming log-out deletes the stored user before LoginActivity is started.
        assertNull(User.getUserFromDb());
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
    }
}

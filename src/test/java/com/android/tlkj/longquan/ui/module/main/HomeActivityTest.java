/*
 * Tests HomeActivity, the tab host shown after login. It also holds static helpers that the login
 * tests import: they launch it with its service bound, tap views, grant permissions, find and
 * press dialogs, and follow the screens an activity started. Each test logs in, launches home,
 * then acts through views, dialogs and results handed back, and checks which fragment, dialog or
 * screen follows.
 */
package com.android.tlkj.longquan.ui.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.polling.NoticeService;
import com.android.tlkj.longquan.ui.module.homepage.HomeFragment;
import com.android.tlkj.longquan.ui.module.housekeeper.LSServiceFragment;
import com.android.tlkj.longquan.ui.module.housekeeper.MessageItem2Activity;
import com.android.tlkj.longquan.ui.module.login.LoginActivity;
import com.android.tlkj.longquan.ui.module.minepage.SettingFragment;
import com.android.tlkj.longquan.ui.module.opendoor.NewOpenDoorFragment;
import com.android.tlkj.longquan.ui.module.opendoor.OpenDoorFragment;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.example.jack.jxshequ.Home_Page;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomeActivityTest extends AppTest {

    /** Starts HomeActivity as Android would, with its NoticeService binding. */
    public static HomeActivity launch() {
        // Robolectric does not run a service on bindService by itself. Registering NoticeService's
        // binder for its component lets HomeActivity's bind connect.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NoticeService.class),
                Robolectric.buildService(NoticeService.class).create().get().onBind(null));
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posts to the main looper before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The latest shown dialog with this message, or null. */
    public static Dialog dialog(String message) {
        // found is overwritten on each match, so the match shown last wins. Dialogs without a
        // message view are skipped.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(android.R.id.message);
            if (text != null && message.equals(text.getText().toString())) {
                found = d;
            }
        }
        return found;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleText)).getText().toString();
    }

    /** Clicks a dialog's button (android.R.id.button1 positive, button2 negative); the dialog runs its listener from the main looper. */
    public static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started, passing over permission requests. */
    public static Intent next(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** Runs the main looper until the app starts a screen, and returns it. */
    public static Intent awaitNext(Activity activity) {
        // next() takes intents off the queue, so the one that ends the wait is kept in this
        // one-element array, which the lambda can write to, rather than fetched again.
        Intent[] started = new Intent[1];
        idleUntil("the next screen", () -> (started[0] = next(activity)) != null);
        return started[0];
    }

    private static String started(Activity activity) {
        // Throws if nothing was started, because next() then returns null.
        return next(activity).getComponent().getClassName();
    }

    @Test
    public void withoutResidentOrProjectTheLoginOpens() {
        HomeActivity home = launch();
        assertEquals(LoginActivity.class.getName(), started(home));
        assertTrue(home.isFinishing());

        logIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("xmid", 0).edit().clear().commit();
        home = launch();
        assertEquals(LoginActivity.class.getName(), started(home));
    }

    @Test
    public void tabsSwitchAndBackStepsThroughThemToExit() {
        logIn();
        HomeActivity home = launch();
        assertTrue(home.mCurrentFragment instanceof HomeFragment);
        assertEquals("首页", title(home));
        tap(home, R.id.home_tab1);
        assertTrue(home.mCurrentFragment instanceof LSServiceFragment);
        assertEquals("管家", title(home));
        tap(home, R.id.home_tab2);
        assertTrue(home.mCurrentFragment instanceof OpenDoorFragment);
        tap(home, R.id.home_tab4);
        assertTrue(home.mCurrentFragment instanceof SettingFragment);
        assertEquals("我的", title(home));

        home.onBackPressed();
        assertTrue(home.mCurrentFragment instanceof OpenDoorFragment);
        assertEquals("开门", title(home));
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(home.mCurrentFragment instanceof HomeFragment);
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void doorTabFollowsTheDoorTypeBehindTheInfoGate() {
        User user = logIn();
        user.optint = "4";
        user.save();
        HomeActivity home = launch();
        tap(home, R.id.home_tab2);
        assertTrue(home.mCurrentFragment instanceof NewOpenDoorFragment);

        user.optint = "0";
        user.save();
        home = launch();
        tap(home, R.id.home_tab2);
        assertTrue(dialog("暂未开通门禁设备").isShowing());
        assertTrue(home.mCurrentFragment instanceof SettingFragment);

        user.STATE = -1;
        user.save();
        home = launch();
        tap(home, R.id.home_tab2);
        ShadowActivity.IntentForResult complete = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(2018, complete.requestCode);
        // The completion url carries the phone as ukey and the project id 58 as xmid.
        assertEquals("http://203.0.113.10:9906/Account/Complete.aspx?ukey=13800000001&xmid=58", complete.intent.getStringExtra("url"));
        // The result is passed with code 2018 and no data, and home answers by asking for a new
        // login and opening the login screen.
        shadowOf(home).receiveResult(complete.intent, 2018, null);
        assertEquals("请重新登录...", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(home));
    }

    @Test
    public void storeOpensForResultAndComesBackToHome() {
        logIn();
        grant("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.CHANGE_WIFI_STATE");
        HomeActivity home = launch();
        // Moving to tab 4 first makes the return to the home tab a visible change.
        tap(home, R.id.home_tab4);
        tap(home, R.id.home_tab3);
        ShadowActivity.IntentForResult store = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Home_Page.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(1002, store.requestCode);
        assertTrue(home.getSharedPreferences("user", 0).getString("user", "").contains("龙泉花园"));
        shadowOf(home).receiveResult(store.intent, Activity.RESULT_OK, null);
        assertEquals("首页", title(home));
        assertTrue(home.mCurrentFragment instanceof HomeFragment);
    }

    @Test
    public void eachHomeFeatureOpensFromTheHomeTab() {
        logIn();
        HomeActivity home = launch();
        // ids and screens run in parallel. Entry i must open the class named by screens[i] under
        // the ui.module package, with the entry's own label as its title.
        int[] ids = {R.id.home_qiandao, R.id.home_culture, R.id.home_event, R.id.home_medical,
                R.id.home_linli, R.id.home_jifen, R.id.home_visitor, R.id.home_map};
        String[] screens = {"homepage.QianDaoActivity", "homepage.culture.StudyCultureActivity", "homepage.event.AreaEventActivity",
                "homepage.medical.AreaMedicalActivity", "homepage.neighbor.LinLiActivity", "homepage.score.JiFenActivity",
                "homepage.visitor.DoorListActivity", "webview.MapWebViewActivity"};
        Intent screen = null;
        for (int i = 0; i < ids.length; i++) {
            TextView entry = home.findViewById(ids[i]);
            entry.performClick();
            // next() takes the started intent off the queue, so each pass sees only its own
            // screen.
            screen = next(home);
            assertEquals("com.android.tlkj.longquan.ui.module." + screens[i], screen.getComponent().getClassName());
            assertEquals(entry.getText().toString(), screen.getStringExtra("title"));
        }
        // After the loop screen holds the map entry's intent, the last one opened, which also
        // carries the map page url.
        assertEquals("http://203.0.113.10:9906/map/Default.aspx", screen.getStringExtra("url"));
    }

    @Test
    public void startUpAnnouncementOffersItsPage() {
        logIn();
        HomeActivity home = launch();
        idleUntil("the announcement", () -> dialog("小区将于本周六上午停水检修，请提前储水。") != null);
        press(dialog("小区将于本周六上午停水检修，请提前储水。"), android.R.id.button1);
        Intent page = next(home);
        assertEquals(DefaultWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://203.0.113.10:9906/Notice/View.aspx?id=1", page.getStringExtra("url"));
    }

    @Test
    public void newerVersionAtStartOffersTheDownload() {
        logIn();
        grant("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        JsonObject version = standIn.table("appVersion").get(0).getAsJsonObject();
        version.addProperty("versionCode", 2);
        version.addProperty("versionName", "2.0");
        try {
            HomeActivity home = launch();
            idleUntil("the update prompt", () -> dialog("新版本：2.0\n修复了一些问题") != null);
            press(dialog("新版本：2.0\n修复了一些问题"), android.R.id.button1);
            DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(1, shadowOf(downloads).getRequestCount());
            assertEquals("http://203.0.113.10:9906/UploadFiles/longquan.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        } finally {
            version.addProperty("versionCode", 1);
            version.addProperty("versionName", "1.0");
        }
    }

    @Test
    public void qrCheckInSignsInOnce() throws Exception {
        logIn();
        grant("android.permission.CAMERA", "android.permission.VIBRATE");
        HomeActivity home = launch();
        tap(home, R.id.righttext);
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1024, scan.requestCode);
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class, scan.intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
        // The surface callbacks are called by hand so the scanner reacts as if its surface had
        // just appeared and sets up mCamera, which is then read by reflection.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the preview size, so each matrix cell maps to one pixel.
        BitMatrix code = new QRCodeWriter().encode("{\"bbsid\":\"41\"}", BarcodeFormat.QR_CODE, size.width, size.height);
        // A preview frame in NV21 has width * height luma bytes followed by half as many chroma
        // bytes. For 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is written, 0 (dark) for set cells and 255 (light) for the
                // rest. The chroma bytes stay 0.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // One decoded frame is enough for the scanner to finish and set its result intent.
        assertTrue(scanner.isFinishing());
        Intent result = shadowOf(scanner).getResultIntent();

        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, result);
        idleUntil("the check-in", () -> dialog("签到成功！") != null);
        // The same scan sent again must be answered with the already-signed-in dialog.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, result);
        idleUntil("the second check-in", () -> dialog("用户已签到！") != null);
    }

    @Test
    public void noticesArePolledAndNotified() {
        logIn();
        HomeActivity home = launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(30000, alarm.interval);
        // Robolectric does not fire alarms, so the service is built from the alarm's saved intent
        // and given one start command, with flags 0 and start id 1.
        Robolectric.buildService(NoticeService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        JsonArray notices = standIn.table("notices");
        assertEquals(notices.get(notices.size() - 1).getAsJsonObject().get("title").getAsString(), notice.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MessageItem2Activity.class.getName(), tap.getComponent().getClassName());
    }
}

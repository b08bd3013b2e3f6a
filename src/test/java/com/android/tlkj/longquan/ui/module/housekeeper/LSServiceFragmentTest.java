package com.android.tlkj.longquan.ui.module.housekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.homepage.pay.PaymentActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.build.BuildManageActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.complain.ComplainActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.praise.PraiseActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.question.YWBDActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.repair.RepairActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.star.ServiceStarActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.video.VideoMonitorActivity;
import com.android.tlkj.longquan.ui.module.housekeeper.volunteer.PublicWelfareActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The housekeeper tab hosted as HomeActivity hosts it. */
public class LSServiceFragmentTest extends AppTest {
    /**
     * Server root from which every expected page URL in these tests is built.
     */
    private static final String BASE = "http://203.0.113.10:9906/";
    private AppCompatActivity host;
    private LSServiceFragment tab;

    /**
     * Each call builds a fresh host and replaces both host and tab, so next() afterwards sees only
     * intents from the newest host. commitNow attaches the fragment synchronously, so its view
     * exists when this returns.
     */
    private void openTab() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        tab = new LSServiceFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    /**
     * item is an adapter position. The RecyclerView binds holders only after layout, so this waits
     * until a holder for that position exists before clicking it.
     */
    private void tap(int item) {
        RecyclerView grid = tab.getView().findViewById(R.id.recycler_view);
        idleUntil("the grid", () -> grid.findViewHolderForAdapterPosition(item) != null);
        grid.findViewHolderForAdapterPosition(item).itemView.performClick();
    }

    /**
     * Pops the oldest intent the host started that has not been read yet, or null if none was
     * started.
     */
    private Intent next() {
        return shadowOf(host).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Moves the slider to the given position and returns the slide shown there. An
     * ArithmeticException from positioning becomes null, so callers can keep polling until the ads
     * have loaded.
     */
    private static BaseSliderView slide(SliderLayout slider, int position) {
        try {
            slider.setCurrentPosition(position);
            return slider.getCurrentSlider();
        } catch (ArithmeticException noSlidesYet) {
            return null;
        }
    }

    @Test
    public void adsShowTheirTitlesAndOnlyAnAdWithALinkOpensItsPage() {
        logIn();
        openTab();
        SliderLayout slider = tab.getView().findViewById(R.id.slider);
        // The ads load asynchronously, so the first slide is polled for rather than asserted at
        // once.
        idleUntil("the ads", () -> slide(slider, 0) != null);
        BaseSliderView first = slide(slider, 0);
        assertEquals("龙泉花园春季义诊", ((TextView) first.getView().findViewById(
                com.daimajia.slider.library.R.id.description)).getText().toString());
        first.getView().performClick();
        Intent page = next();
        assertEquals(DefaultWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("龙泉花园春季义诊", page.getStringExtra("title"));
        assertEquals(BASE + "News/View.aspx?id=11&telephoneNo=13800000001", page.getStringExtra("url"));

        BaseSliderView noLink = slide(slider, 1);
        assertEquals("物业服务热线", noLink.getDescription());
        // A slide with no link must start nothing, so the next intent is null.
        noLink.getView().performClick();
        assertNull(next());
    }

    @Test
    public void theLatestNoticeRunsInTheTickerAndATapOpensItsDetailAndTheNoticeList() {
        logIn();
        openTab();
        TextView ticker = tab.getView().findViewById(R.id.notice);
        idleUntil("the notice", () -> ticker.getText().length() > 0);
        // The ticker joins the notice title and its content with two tabs; the detail screen below
        // shows the content after four tabs instead.
        assertEquals("电梯年检通知\t\t3月10日全天电梯年检，请错峰出行。", ticker.getText().toString());
        ticker.performClick();
        // The ticker's intent is replayed to build the detail screen, whose web view loads the
        // notice page.
        MessageItem2Activity detail = Robolectric.buildActivity(MessageItem2Activity.class, next()).setup().get();
        assertEquals("详情", text(detail, R.id.titleText));
        assertEquals("电梯年检通知", text(detail, R.id.message_item_title_text));
        assertEquals("2026-03-08 10:30:00", text(detail, R.id.message_item_time_text));
        assertEquals("物业服务中心", text(detail, R.id.message_item_author_text));
        assertEquals("\t\t\t\t3月10日全天电梯年检，请错峰出行。", text(detail, R.id.message_item_content_text));
        WebView page = detail.findViewById(R.id.webView);
        assertEquals(BASE + "Notice/View.aspx?id=32&ukey=13800000001", shadowOf(page).getLastLoadedUrl());

        // The more menu item opens the full notice list as a web page, with the project id and
        // user key in its URL.
        shadowOf(detail).clickMenuItem(R.id.action_more);
        Intent list = shadowOf(detail).getNextStartedActivity();
        assertEquals("更多公告", list.getStringExtra("title"));
        assertEquals(BASE + "Notice/default.aspx?type=3&xmid=58&ukey=13800000001", list.getStringExtra("url"));
    }

    @Test
    public void theGridOpensItsPagesAndScreensWithTheirTitles() {
        logIn();
        openTab();
        // Each row holds a grid position, the screen class it must open, the title extra and the
        // url extra. A null url means a native screen gets no url extra, since getStringExtra
        // returns null when the extra is absent. Positions 5, 9, 11 and 13 are covered by the
        // tests below.
        Object[][] items = {
                {0, DefaultWebViewActivity.class, "小区概况", BASE + "News/ProjectView.aspx?id=58"},
                {1, DefaultWebViewActivity.class, "通知公告", BASE + "Notice/default.aspx?type=3&xmid=58&ukey=13800000001"},
                {8, DefaultWebViewActivity.class, "便民电话", BASE + "other/tellist.aspx?ukey=13800000001"},
                {14, DefaultWebViewActivity.class, "五好幸福家", BASE + "News/news5"},
                {2, RepairActivity.class, "报修服务", null},
                {3, PraiseActivity.class, "表扬物业", null},
                {4, ComplainActivity.class, "投诉建议", null},
                {6, BuildManageActivity.class, "装修管理", null},
                {7, ServiceStarActivity.class, "服务明星", null},
                {10, YWBDActivity.class, "有问必答", null},
                {15, PublicWelfareActivity.class, "志愿公益", null},
                {12, VideoMonitorActivity.class, "视频通道", null},
        };
        // Holds the last opened intent; the video row is listed last so that the loop leaves its
        // intent here for the check that follows.
        Intent opened = null;
        for (Object[] item : items) {
            tap((Integer) item[0]);
            opened = next();
            assertEquals(((Class<?>) item[1]).getName(), opened.getComponent().getClassName());
            assertEquals(item[2], opened.getStringExtra("title"));
            assertEquals(item[3], opened.getStringExtra("url"));
        }

        VideoMonitorActivity video = Robolectric.buildActivity(VideoMonitorActivity.class, opened).setup().get();
        assertEquals("视频通道", text(video, R.id.titleText));
        ListView channels = video.findViewById(R.id.lv_device);
        // With no channels, the list shows a single placeholder row instead of being empty.
        assertEquals("暂无视频通道", ((TextView) channels.getAdapter().getView(0, null, channels)).getText().toString());
    }

    @Test
    public void feesOpenForAResidentWithFeeAccountsElseTheServersMessageShows() {
        logIn();
        openTab();
        tap(5);
        // Position 5 first checks fee accounts with the server, so the test waits for an intent to
        // appear. Peeking leaves that intent queued for next().
        idleUntil("the fee check", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent fees = next();
        assertEquals(PaymentActivity.class.getName(), fees.getComponent().getClassName());
        assertEquals("费用缴纳", fees.getStringExtra("title"));

        JsonArray accounts = standIn.table("ownerFees");
        JsonArray saved = accounts.deepCopy();
        while (accounts.size() > 0) accounts.remove(0);
        tap(5);
        idleUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("您的房屋暂无缴费信息，请联系物业", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        accounts.addAll(saved);
    }

    @Test
    public void outsideAppsStartWhenInstalledElseTheDownloadPageOpens() {
        logIn();
        openTab();
        ResolveInfo smartHome = new ResolveInfo();
        smartHome.activityInfo = new ActivityInfo();
        smartHome.activityInfo.packageName = "com.boer.jiaweishi";
        smartHome.activityInfo.name = "com.boer.jiaweishi.MainActivity";
        // Registering a launcher activity for this package lets the package manager resolve its
        // launch intent, so position 9 starts that app's main activity directly.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.boer.jiaweishi"), smartHome);
        tap(9);
        assertEquals("com.boer.jiaweishi.MainActivity", next().getComponent().getClassName());

        // Position 11 has no matching launcher entry, so a download offer appears instead, and its
        // positive button opens the download page with ACTION_VIEW.
        tap(11);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的手机并未安装新风系统APP，是否下载？", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is drained after the click so that any posted work has run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://sj.qq.com/myapp/detail.htm?apkName=com.jinchun.smartbreath.app", browser.getDataString());
    }

    @Test
    public void faceEnrolmentSendsTheCroppedPhotoOnlyInItsProject() throws Exception {
        User user = logIn();
        // Camera and storage permissions, plus mounted external storage, are set up before the tab
        // opens for the photo flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openTab();
        tap(13);
        // Choosing the second dialog item starts a gallery pick for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A real 60 by 80 JPEG is written to the cache, so the returned file URI points at image
        // data that can be decoded.
        File photo = new File(host.getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering the gallery result with the file URI drives the flow that ends in the success
        // toast and a stored face row.
        shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idleUntil("the enrolment", () -> "提交成功...".equals(ShadowToast.getTextOfLatestToast()));
        // The stored face row carries the user's name, phone number and house number, the last as
        // remark.
        JsonObject face = standIn.table("faces").get(0).getAsJsonObject();
        assertEquals("张三", face.get("user_name").getAsString());
        assertEquals("13800000001", face.get("user_tel").getAsString());
        assertEquals("1-1-101", face.get("remark").getAsString());

        // Saving project 60 for the user and reopening the tab shows the not-opened message
        // instead of the photo choice; the grid URLs above use project 58.
        user.xmid = "60";
        user.save();
        openTab();
        tap(13);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("该园区暂未开通人脸识别功能！", message.getText().toString());
    }

    @Test
    public void aResidentWithAnIncompleteProfileIsAskedToCompleteIt() {
        User user = logIn();
        // With STATE set to -1, tapping the repair item starts the profile-completion page for a
        // result.
        user.STATE = -1;
        user.save();
        openTab();
        tap(2);
        ShadowActivity.IntentForResult gate = shadowOf(host).getNextStartedActivityForResult();
        // A request started from a fragment has the fragment's index packed into the high bits of
        // its code by the support FragmentActivity, so masking with 0xffff recovers the code the
        // fragment passed.
        assertEquals(2018, gate.requestCode & 0xffff);
        assertEquals("完善个人信息", gate.intent.getStringExtra("title"));
        assertEquals(BASE + "Account/Complete.aspx?ukey=13800000001&xmid=58", gate.intent.getStringExtra("url"));
    }
}

/*
 * Tests the neighbourhood board screens through Robolectric, against standIn's routes and tables:
 * the board list with its tabs, a post's detail with photos, replies, comments and agrees, and the
 * post screen with its uploads. Screens are built from captured intents, and idleUntil waits out
 * replies handled off the main thread. Several cases reroute a path to fail, count or hold
 * requests, and restore the saved handler in finally so the other cases see the seeded data. The
 * leave-early cases destroy a screen while HeldReplies keeps its request pending, then release the
 * reply to show that the late reply causes no crash.
 */
package com.android.tlkj.longquan.ui.module.homepage.neighbor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.HeldReplies;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.LinLiItem;
import com.android.tlkj.longquan.ui.module.housekeeper.Pictures;
import com.android.tlkj.longquan.ui.module.housekeeper.complain.ComplainActivity;
import com.google.gson.JsonObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Handler;
import standin.Reply;
import standin.Request;

public class NeighboursTest extends AppTest {

    private static String text(android.view.View root, int id) {
        // Reads a TextView's text under any root view, whether an activity's content or a list
        // row.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The upload progress bars still showing. */
    private static long uploading() {
        // ShadowDialog keeps every dialog ever shown, so the filter counts only progress dialogs
        // that are still on screen.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog && d.isShowing()).count();
    }

    /**
     * The board field fills in once the boards have loaded, so the test waits for it before
     * filling in the title and content and handing the activity back.
     */
    private static CameraActivity postScreen(ActivityController<CameraActivity> screen, String content) {
        CameraActivity activity = screen.get();
        idleUntil("the boards", () -> text(activity.findViewById(android.R.id.content), R.id.type).length() > 0);
        ((EditText) activity.findViewById(R.id.title)).setText("邻里");
        ((EditText) activity.findViewById(R.id.content)).setText(content);
        return activity;
    }

    @Test
    public void detailShowsPhotosAndRepliesTakesACommentAndOneAgree() {
        logIn();
        // The post id "101" is the one the detail screen loads. Agrees and comments are later
        // checked against it.
        LinLiItem item = new LinLiItem();
        item.bbsid = "101";
        item.bordname = "邻里互助";
        Intent intent = new Intent().putExtra("title", "帖子详情").putExtra("item", item);
        LinqDetailActivity activity = Robolectric.buildActivity(LinqDetailActivity.class, intent).setup().get();
        android.view.View page = activity.findViewById(android.R.id.content);
        ListView list = activity.findViewById(R.id.listView);
        // The comment count text and a reply at list position 1 both have to be present before the
        // page counts as loaded.
        idleUntil("replies", () -> text(page, R.id.comments).equals("1评论")
                && list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals("周六上午小区广场有跳蚤市场，欢迎大家来逛逛", text(page, R.id.content));
        assertEquals("2认同", text(page, R.id.agrees));
        android.view.View reply = list.getAdapter().getView(1, null, list);
        assertEquals("张三", text(reply, R.id.name));
        assertEquals("几点开始？", text(reply, R.id.content));

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager creates its page views after layout, so the test waits before tapping the
        // first photo.
        idleUntil("photo page", () -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinqPhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("http://203.0.113.10:9906/UploadFiles/linq/101_1.png", photo.getStringExtra("url"));

        activity.findViewById(R.id.comment_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("九点");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("comment", () -> text(page, R.id.comments).equals("2评论"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The comment is sent as a reply to post 101.
        assertEquals("101", standIn.last("api/post_linqbbs_add.ashx").param("replyto"));

        activity.findViewById(R.id.agree_layout).performClick();
        // The first agree raises the count from 2 to 3. The second is refused on the screen with a
        // toast, so the stored optint stays 3.
        idleUntil("agree", () -> text(page, R.id.agrees).equals("3认同"));
        activity.findViewById(R.id.agree_layout).performClick();
        assertEquals("您已经认同过啦...", ShadowToast.getTextOfLatestToast());
        assertEquals(3, standIn.find("linqbbs", "bbsid", "101").get("optint").getAsInt());
    }

    @Test
    public void boardsAsTabsWithTheirPostsAndAComplaintsProgress() {
        logIn();
        LinLiActivity activity = Robolectric.buildActivity(LinLiActivity.class, new Intent().putExtra("title", "邻里圈")).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        ListView list = activity.findViewById(R.id.listview);
        // Five boards become five tabs, and the list holds at least the two seeded posts.
        idleUntil("boards and posts", () -> tabs.getTabCount() == 5 && list.getAdapter().getCount() >= 2);
        // The last row is the seeded post that has a photo and a reply.
        android.view.View post = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("张男", text(post, R.id.name1));
        assertEquals("周六上午小区广场有跳蚤市场，欢迎大家来逛逛", text(post, R.id.content));
        assertEquals(android.view.View.VISIBLE, post.findViewById(R.id.photo).getVisibility());
        assertEquals("几点开始？", text(post, R.id.textcontent));

        // Tab 3 is the complaints board. The list request carries that board's id as bordid.
        tabs.getTabAt(3).select();
        idleUntil("the complaints board", () -> list.getAdapter().getCount() == 1);
        assertEquals("a2f4e8a0-c6fa-46d7-8ce9-1727e6edd311", standIn.last("api/get_linqbbs.ashx").param("bordid"));
        list.getAdapter().getView(0, null, list).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("帖子详情", intent.getStringExtra("title"));
        LinqDetailActivity detail = Robolectric.buildActivity(LinqDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.complain_list).performClick();
        // Idling the looper lets the fragment from the click be committed before it is looked up
        // by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The Fragment_2 fragment's root view is a list of the complaint's steps: the complaint
        // text first, then its progress status.
        ListView steps = (ListView) detail.getSupportFragmentManager().findFragmentByTag("Fragment_2").getView();
        assertEquals("3号楼电梯经常停运，希望尽快维修", text(steps.getAdapter().getView(0, null, steps), android.R.id.text2));
        assertEquals("处理中", text(steps.getAdapter().getView(1, null, steps), android.R.id.text1));
    }

    @Test
    public void publishAPostWithAPhotoOrGoToTheComplaintForm() throws Exception {
        logIn();
        LinLiActivity linLi = Robolectric.buildActivity(LinLiActivity.class, new Intent().putExtra("title", "邻里圈")).setup().get();
        // The right-hand text opens the post screen for a result. The captured request is answered
        // at the end of the test.
        linLi.findViewById(R.id.righttext).performClick();
        ShadowActivity.IntentForResult publish = shadowOf(linLi).getNextStartedActivityForResult();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, publish.intent).setup().get();
        TextView type = activity.findViewById(R.id.type);
        idleUntil("the boards", () -> type.getText().length() > 0);
        type.performClick();
        ListView boards = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Board 2 opens the complaint form instead of being selected. Board 1 sets the post's
        // board.
        boards.performItemClick(null, 2, 2);
        assertEquals(ComplainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        type.performClick();
        boards = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        boards.performItemClick(null, 1, 1);
        assertEquals("二手闲置", type.getText().toString());

        Pictures.pick(activity);
        ((EditText) activity.findViewById(R.id.title)).setText("出售婴儿车");
        ((EditText) activity.findViewById(R.id.content)).setText("九成新，50元");
        activity.findViewById(R.id.commit).performClick();
        // One picked photo means one upload, recorded with the LinqBbsImg field.
        idleUntil("the photo upload", () -> standIn.table("uploads").size() == 1);
        idleUntil("closed", activity::isFinishing);
        JsonObject upload = standIn.table("uploads").get(0).getAsJsonObject();
        assertEquals("LinqBbsImg", upload.get("field").getAsString());

        // Even a cancelled result is followed by the new post appearing at the top of the list,
        // with its board and photo.
        shadowOf(linLi).receiveResult(publish.intent, android.app.Activity.RESULT_CANCELED, null);
        ListView list = linLi.findViewById(R.id.listview);
        idleUntil("the new post", () -> list.getAdapter().getCount() > 0
                && text(list.getAdapter().getView(0, null, list), R.id.content).equals("九成新，50元"));
        assertEquals("二手闲置", text(list.getAdapter().getView(0, null, list), R.id.type));
        assertEquals(android.view.View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.photo).getVisibility());
    }

    @Test
    public void withoutBoardsComingBackFromThePostScreenReloadsThePosts() {
        logIn();
        Handler types = standIn.handler("api/get_linqbbstype.ashx");
        // The board list fails, so no tabs are made, but posts still load.
        standIn.route("api/get_linqbbstype.ashx", r -> Reply.fail("暂无分类"));
        try {
            LinLiActivity linLi = Robolectric.buildActivity(LinLiActivity.class, new Intent().putExtra("title", "邻里圈")).setup().get();
            ListView list = linLi.findViewById(R.id.listview);
            idleUntil("the posts", () -> list.getAdapter().getCount() >= 2);
            assertEquals(0, ((TabLayout) linLi.findViewById(R.id.tablayout)).getTabCount());
            linLi.findViewById(R.id.righttext).performClick();
            ShadowActivity.IntentForResult publish = shadowOf(linLi).getNextStartedActivityForResult();
            // The last request object is kept, so a reload shows up as a different object, not as
            // a different count.
            Request loaded = standIn.last("api/get_linqbbs.ashx");
            shadowOf(linLi).receiveResult(publish.intent, android.app.Activity.RESULT_OK, null);
            idleUntil("the posts again", () -> standIn.last("api/get_linqbbs.ashx") != loaded);
        } finally {
            standIn.route("api/get_linqbbstype.ashx", types);
        }
    }

    @Test
    public void postingTwoPhotosClosesTheScreenOnlyOnceBothAreUploadedAndAFailedOneIsTold() throws Exception {
        logIn();
        // Two photos are picked, so each commit sends two uploads.
        CameraActivity activity = postScreen(Robolectric.buildActivity(CameraActivity.class, new Intent().putExtra("title", "发布")).setup(), "两张照片");
        Pictures.pick(activity);
        Pictures.pick(activity);
        Handler upload = standIn.handler("Account/UserUpload.ashx");
        AtomicInteger arrived = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        // The routed handler counts uploads across both commits. Call 2 fails, call 4 waits on the
        // latch for up to 30 seconds, and every other call goes to the saved handler.
        standIn.route("Account/UserUpload.ashx", r -> {
            int n = arrived.incrementAndGet();
            if (n == 2) {
                throw new IllegalStateException("down");
            }
            if (n == 4) {
                release.await(30, TimeUnit.SECONDS);
            }
            return upload.handle(r);
        });
        try {
            activity.findViewById(R.id.commit).performClick();
            // On the first commit the second upload fails, so a network toast is shown, both
            // progress dialogs close and the screen stays open.
            idleUntil("the uploads", () -> arrived.get() == 2 && uploading() == 0);
            assertEquals("请检查网络连接...", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());

            activity.findViewById(R.id.commit).performClick();
            // On the second commit, call 3 completes and call 4 is held. One progress dialog stays
            // up and the screen stays open until the latch is released.
            idleUntil("one of the two uploads", () -> arrived.get() == 4 && uploading() == 1);
            assertFalse(activity.isFinishing());
            release.countDown();
            idleUntil("closed", activity::isFinishing);
            assertEquals("发送成功...", ShadowToast.getTextOfLatestToast());
        } finally {
            // The latch is released again in case an assertion failed before that point, so a held
            // upload thread does not wait out its timeout.
            release.countDown();
            standIn.route("Account/UserUpload.ashx", upload);
        }
    }

    @Test
    public void leavingThePostScreenBeforeThePostIsAnsweredIsNoCrash() {
        logIn();
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, new Intent().putExtra("title", "发布")).setup();
        // Only the post request is held. The board list loads normally, so postScreen can fill in
        // the form.
        HeldReplies post = new HeldReplies(standIn, "api/post_linqbbs_add.ashx");
        postScreen(screen, "橘猫一只").findViewById(R.id.commit).performClick();
        post.awaitRequest();
        screen.pause().stop().destroy();
        post.release(1);
    }

    @Test
    public void leavingAPostBeforeItIsLoadedIsNoCrash() {
        logIn();
        LinLiItem item = new LinLiItem();
        item.bbsid = "101";
        item.bordname = "邻里互助";
        // The held route is made before the screen is built, because the detail loads during
        // setup. The screen is then destroyed right away, and the one reply is released
        // afterwards.
        HeldReplies post = new HeldReplies(standIn, "api/get_linqbbs-detail.ashx");
        Robolectric.buildActivity(LinqDetailActivity.class, new Intent().putExtra("title", "帖子详情").putExtra("item", item))
                .setup().pause().stop().destroy();
        post.release(1);
    }

    @Test
    public void aPostThatFailedToLoadTakesNoAgreeNorComment() {
        logIn();
        LinLiItem item = new LinLiItem();
        item.bbsid = "101";
        item.bordname = "邻里互助";
        Handler detail = standIn.handler("api/get_linqbbs-detail.ashx");
        // The detail load throws, so the screen has no post data.
        standIn.route("api/get_linqbbs-detail.ashx", r -> {
            throw new IllegalStateException("down");
        });
        try {
            LinqDetailActivity activity = Robolectric.buildActivity(LinqDetailActivity.class,
                    new Intent().putExtra("title", "帖子详情").putExtra("item", item)).setup().get();
            idleUntil("the failure", () -> "请检查网络连接...".equals(ShadowToast.getTextOfLatestToast()));
            // The last agree request, possibly null, is kept so the test can show that clicking
            // agree sent no new one.
            Request agreed = standIn.last("api/post_linqBBsdingG.ashx");
            activity.findViewById(R.id.agree_layout).performClick();
            activity.findViewById(R.id.comment_layout).performClick();
            // The comment click opens no dialog on a post that failed to load.
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(agreed, standIn.last("api/post_linqBBsdingG.ashx"));
        } finally {
            standIn.route("api/get_linqbbs-detail.ashx", detail);
        }
    }
}

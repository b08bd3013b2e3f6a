/*
 * Drives the area-events screen and its vote detail screen through Robolectric, against the routes
 * and tables that standIn serves. The news tab loads a web page for the logged-in user. The vote
 * tab fills a list of polls, and a poll's row starts VoteDetailActivity, which each test builds
 * itself from the captured intent. Replies arrive off the main thread, so idleUntil polls until
 * the adapter holds the expected rows. Every test logs in first. A test that reroutes a path puts
 * the saved handler back in finally, so the class's other cases see the usual poll list.
 */
package com.android.tlkj.longquan.ui.module.homepage.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.HeldReplies;
import com.android.tlkj.longquan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Handler;
import standin.Reply;

public class AreaEventActivityTest extends AppTest {

    @Test
    public void newsTabThenVotesVotingCountsAndTheListShowsItVoted() {
        logIn();
        // setup() takes the activity through create, start and resume, so the news tab's WebView
        // has already loaded its page when the URL is read.
        ActivityController<AreaEventActivity> controller = Robolectric.buildActivity(AreaEventActivity.class,
                new Intent().putExtra("title", "龙泉风采")).setup();
        AreaEventActivity activity = controller.get();
        assertEquals("http://203.0.113.10:9906/news/default.aspx?ukey=13800000001",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        activity.findViewById(R.id.tv_vote).performClick();
        // The vote tab's list view only exists once the clicked tab has been built, so the test
        // waits for it rather than looking it up at once.
        idleUntil("the vote tab", () -> activity.findViewById(R.id.list_view) != null);
        ListView list = activity.findViewById(R.id.list_view);
        // The adapter stays null until the first reply is handled. Two rows are expected: row 0 is
        // an open poll and row 1 is a closed one.
        idleUntil("the votes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("进行中", status(list, 0));
        assertEquals("已结束", status(list, 1));

        // Robolectric records the started intent but does not launch the screen, so the detail
        // activity is built here from that intent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        VoteDetailActivity vote = Robolectric.buildActivity(VoteDetailActivity.class, detail).setup().get();
        assertEquals("小区健身器材安放位置", ((TextView) vote.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("单选", ((TextView) vote.findViewById(R.id.tv_type)).getText().toString());
        ListView options = vote.findViewById(R.id.lv_option);
        // Option row 1 is chosen. The OptionID "12" stored in voteHis afterwards is the id behind
        // that row.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        vote.findViewById(R.id.btn_vote).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail screen finishes only after the vote reply comes back as a success, so
        // finishing marks the vote as counted.
        idleUntil("the vote counted", vote::isFinishing);
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
        assertEquals("12", standIn.table("voteHis").get(0).getAsJsonObject().get("OptionID").getAsString());

        // Pausing and resuming makes the list reload, and row 0 then shows the voted status.
        controller.pause().resume();
        idleUntil("the list again", () -> list.getAdapter().getCount() == 2 && "已投票".equals(status(list, 0)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        VoteDetailActivity again = Robolectric.buildActivity(VoteDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // A poll the user has already voted in hides the vote button, and option 1 now counts one
        // vote.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_vote).getVisibility());
        ListView counted = again.findViewById(R.id.lv_option);
        assertEquals("1票", ((TextView) counted.getAdapter().getView(1, null, counted).findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void aClosedPollShowsItsStateAndRefusesTheVote() {
        logIn();
        AreaEventActivity activity = Robolectric.buildActivity(AreaEventActivity.class,
                new Intent().putExtra("title", "龙泉风采")).setup().get();
        activity.findViewById(R.id.tv_vote).performClick();
        idleUntil("the vote tab", () -> activity.findViewById(R.id.list_view) != null);
        ListView list = activity.findViewById(R.id.list_view);
        idleUntil("the votes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is the closed poll.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        VoteDetailActivity vote = Robolectric.buildActivity(VoteDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The status image's source resource shows the poll is closed.
        assertEquals(R.mipmap.ic_vote_over, shadowOf(((ImageView) vote.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());
        ListView options = vote.findViewById(R.id.lv_option);
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        vote.findViewById(R.id.btn_vote).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The closed poll's vote is refused with a toast, the screen stays open, and nothing is
        // written to voteHis.
        idleUntil("the refusal", () -> "投票已结束".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(vote.isFinishing());
        assertEquals(0, standIn.table("voteHis").size());
    }

    @Test
    public void anEmptyVoteListShowsItsHintOnceWhenTheUserComesBack() {
        logIn();
        // The current handler is saved so that finally can restore it. Otherwise the empty reply
        // would leak into later tests.
        Handler votes = standIn.handler("api/get_ActiveVoting.ashx");
        // An ok reply with null data stands for a server that has no polls.
        standIn.route("api/get_ActiveVoting.ashx", r -> Reply.ok(null));
        try {
            ActivityController<AreaEventActivity> controller = Robolectric.buildActivity(AreaEventActivity.class,
                    new Intent().putExtra("title", "龙泉风采")).setup();
            controller.get().findViewById(R.id.tv_vote).performClick();
            idleUntil("the vote tab", () -> controller.get().findViewById(R.id.list_view) != null);
            ListView list = controller.get().findViewById(R.id.list_view);
            // With no polls the list holds a single hint row, so a count of 1 means the hint is
            // showing.
            idleUntil("the hint", () -> list.getCount() == 1);
            controller.pause().resume();
            // Once the reload's dialog has closed, a count of 1 shows that the hint was not added
            // a second time.
            idleUntil("the list again", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(1, list.getCount());
            assertEquals("暂无本类信息...", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        } finally {
            standIn.route("api/get_ActiveVoting.ashx", votes);
        }
    }

    @Test
    public void theUserLeavesBeforeTheVotesCome() {
        logIn();
        ActivityController<AreaEventActivity> controller = Robolectric.buildActivity(AreaEventActivity.class,
                new Intent().putExtra("title", "龙泉风采")).setup();
        // The held route is set up before the click, so the vote-list request is held.
        HeldReplies votes = new HeldReplies(standIn, "api/get_ActiveVoting.ashx");
        controller.get().findViewById(R.id.tv_vote).performClick();
        votes.awaitRequest();
        // The screen is destroyed while the reply is held. Releasing it afterwards must not crash
        // the test.
        controller.pause().stop().destroy();
        votes.release(1);
    }

    /**
     * Builds a fresh row for the position, because convertView is null, and reads its status text.
     */
    private static String status(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_status)).getText().toString();
    }
}

/*
 * Drives ServiceStarActivity under Robolectric against the standIn tables, which the app's network
 * replies are built from and which the tests edit directly. Each test logs in and opens the
 * screen. list() waits until mCurrentFragment has a view and returns that tab's ListView. text()
 * builds a fresh row view for a position and reads one of its TextViews. Tests that empty or
 * change a table add the held copy of its rows back.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.HeldReplies;
import com.android.tlkj.longquan.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class ServiceStarActivityTest extends AppTest {

    @Test
    public void thisAndPastSeasonsStarsOneVoteAndTheQuestionnaire() {
        logIn();
        ServiceStarActivity stars = open();
        ListView now = list(stars);
        idleUntil("this season's stars", () -> now.getCount() == 2);
        assertEquals("王建国", text(now, 0, R.id.title_name));
        assertEquals("    工号：201", text(now, 0, R.id.title_tev));
        assertEquals("得票数：2", text(now, 0, R.id.number_tev));
        assertEquals("给TA投票", text(now, 0, R.id.vote_but));
        // The star's photo request, rather than the list, shows that the row loaded its image. The
        // condition treats standIn.last as null until a request for that path has been seen.
        idleUntil("the photo", () -> standIn.last("UploadFiles/star_201.png") != null);

        // Asking the adapter for a row view and clicking its button acts like tapping that row's
        // vote button. The first vote raises row 0 from 2 votes to 3.
        now.getAdapter().getView(0, null, now).findViewById(R.id.vote_but).performClick();
        idleUntil("the vote", () -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both conditions must hold at once: the list is visible and row 0 shows the raised count.
        idleUntil("the new count", () -> now.getVisibility() == View.VISIBLE && "得票数：3".equals(text(now, 0, R.id.number_tev)));
        // A second vote in the same season is refused, so row 1 keeps its single vote.
        now.getAdapter().getView(1, null, now).findViewById(R.id.vote_but).performClick();
        idleUntil("the refusal", () -> "您本期已经投过票了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("得票数：1", text(now, 1, R.id.number_tev));

        // Switching tabs replaces mCurrentFragment, so list() is called again instead of reusing
        // now.
        stars.findViewById(R.id.star_before).performClick();
        ListView before = list(stars);
        idleUntil("past stars", () -> before.getCount() == 1);
        assertEquals("陈亮", text(before, 0, R.id.title_name));
        assertEquals("得票数：1", text(before, 0, R.id.number_tev));
        // Past stars take no votes, so the vote button is GONE, not just disabled.
        assertEquals(View.GONE, before.getAdapter().getView(0, null, before).findViewById(R.id.vote_but).getVisibility());

        stars.findViewById(R.id.star_wenjuan).performClick();
        idleUntil("the questionnaire", () -> stars.mCurrentFragment.getView() != null);
        // The questionnaire tab loads a page whose ukey is the phone number logIn() uses.
        assertEquals("http://203.0.113.10:9906/Enquiry/default.aspx?ukey=13800000001",
                shadowOf((WebView) stars.mCurrentFragment.getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void reloadsOfAnEmptySeasonLeaveNoHintUnderStarsThatCome() {
        logIn();
        JsonArray table = standIn.table("serviceStars");
        JsonArray held = table.deepCopy();
        // Rows are removed in place so the table object behind the replies stays the same; held
        // keeps a copy to add back later.
        while (table.size() > 0) {
            table.remove(0);
        }
        ServiceStarActivity stars = open();
        ListView now = list(stars);
        StarListFragment fragment = (StarListFragment) stars.mCurrentFragment;
        // Load 1 is the load the screen starts by itself; loads 2 and 3 come from fillDataFromNet.
        // Each empty reply shows one toast, so the toast count equals the load number.
        for (int load = 1; load <= 3; load++) {
            if (load > 1) {
                fragment.fillDataFromNet();
            }
            // loads copies load because a lambda can capture only an effectively final variable.
            int loads = load;
            idleUntil("an empty season", () -> ShadowToast.shownToastCount() == loads);
        }
        assertEquals(1, now.getFooterViewsCount());
        table.addAll(held);
        fragment.fillDataFromNet();
        // With footers the ListView's adapter count includes them, so subtracting the footers
        // leaves the two star rows.
        idleUntil("the stars", () -> now.getAdapter().getCount() - now.getFooterViewsCount() == 2);
        assertEquals(0, now.getFooterViewsCount());
    }

    @Test
    public void backOnAStarTabClosesAfterTheQuestionnaireWasBrowsed() {
        logIn();
        ServiceStarActivity stars = open();
        stars.findViewById(R.id.star_wenjuan).performClick();
        idleUntil("the questionnaire", () -> stars.mCurrentFragment.getView() != null);
        ShadowWebView page = shadowOf((WebView) stars.mCurrentFragment.getView().findViewById(R.id.webView));
        page.pushEntryToHistory("http://203.0.113.10:9906/Enquiry/default.aspx?ukey=13800000001");
        page.pushEntryToHistory("http://203.0.113.10:9906/Enquiry/Question.aspx?id=2");
        stars.findViewById(R.id.star_now).performClick();
        stars.onBackPressed();
        assertEquals(0, page.getGoBackInvocations());
        assertTrue(stars.isFinishing());
    }

    @Test
    public void aVoteAnsweredAfterTheScreenClosedIsDropped() {
        logIn();
        JsonArray votes = standIn.table("serviceStarVotes");
        JsonArray held = votes.deepCopy();
        // Built through an ActivityController, unlike open(), so the test can pause, stop and
        // destroy it.
        ActivityController<ServiceStarActivity> controller = Robolectric.buildActivity(ServiceStarActivity.class,
                new Intent().putExtra("title", "服务明星")).setup();
        ListView now = list(controller.get());
        idleUntil("this season's stars", () -> now.getCount() == 2);
        HeldReplies vote = new HeldReplies(standIn, "api/post_service-star-vote.ashx");
        now.getAdapter().getView(0, null, now).findViewById(R.id.vote_but).performClick();
        // awaitRequest makes sure the vote was sent before the screen closes, so its reply can
        // only come afterwards.
        vote.awaitRequest();
        controller.get().finish();
        controller.pause().stop().destroy();
        try {
            // The finally block rebuilds the votes table from held even if release throws, because
            // the held vote may have changed the table.
            vote.release(1);
        } finally {
            while (votes.size() > 0) {
                votes.remove(0);
            }
            votes.addAll(held);
        }
    }

    private static ServiceStarActivity open() {
        // setup() takes the activity through create, start, resume and visible, with the title
        // extra the screen reads.
        return Robolectric.buildActivity(ServiceStarActivity.class, new Intent().putExtra("title", "服务明星")).setup().get();
    }

    private static ListView list(ServiceStarActivity stars) {
        idleUntil("the tab", () -> stars.mCurrentFragment.getView() != null);
        return (ListView) stars.mCurrentFragment.getView().findViewById(R.id.list_view);
    }

    private static String text(ListView list, int row, int id) {
        // A new row view is built on each call, so it shows the adapter's current data rather than
        // a recycled view.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}

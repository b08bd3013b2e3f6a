/*
 * Votes for the first of this season's stars and holds the vote reply until the screen is
 * destroyed, then releases it. The vote must be counted, and the late reply must not crash the
 * closed screen.
 */
package com.android.tlkj.longquan.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.HeldReplies;
import com.android.tlkj.longquan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ServiceStarActivityTest extends AppTest {

    @Test
    public void aVoteWhoseReplyComesAfterTheScreenClosedIsCountedWithoutACrash() {
        logIn();
        ActivityController<ServiceStarActivity> controller = Robolectric.buildActivity(ServiceStarActivity.class,
                new Intent().putExtra("title", "服务明星")).setup();
        ServiceStarActivity stars = controller.get();
        // The first tab's view comes after setup, so the looper runs until it exists.
        idleUntil("the tab", () -> stars.mCurrentFragment.getView() != null);
        ListView now = stars.mCurrentFragment.getView().findViewById(R.id.list_view);
        idleUntil("this season's stars", () -> now.getAdapter() != null && now.getCount() == 2);
        int votes = standIn.table("serviceStarVotes").size();

        HeldReplies vote = new HeldReplies(standIn, "api/post_service-star-vote.ashx");
        now.getAdapter().getView(0, null, now).findViewById(R.id.vote_but).performClick();
        // Destroying the screen only after the request has reached the backend makes the reply
        // arrive late.
        vote.awaitRequest();
        controller.pause().stop().destroy();
        vote.release(1);
        assertEquals(votes + 1, standIn.table("serviceStarVotes").size());
    }
}

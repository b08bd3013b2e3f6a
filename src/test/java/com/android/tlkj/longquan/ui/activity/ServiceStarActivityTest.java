package com.android.tlkj.longquan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ServiceStarActivityTest extends AppTest {

    @Test
    public void aVoteWhoseReplyComesAfterTheScreenClosedIsCountedWithoutACrash() throws Exception {
        logIn();
        ActivityController<ServiceStarActivity> controller = Robolectric.buildActivity(ServiceStarActivity.class,
                new Intent().putExtra("title", "服务明星")).setup();
        ServiceStarActivity stars = controller.get();
        idleUntil("the tab", () -> stars.mCurrentFragment.getView() != null);
        ListView now = stars.mCurrentFragment.getView().findViewById(R.id.list_view);
        idleUntil("this season's stars", () -> now.getAdapter() != null && now.getCount() == 2);
        int votes = standIn.table("serviceStarVotes").size();

        now.getAdapter().getView(0, null, now).findViewById(R.id.vote_but).performClick();
        controller.pause().stop().destroy();
        idleUntil("the vote", () -> standIn.table("serviceStarVotes").size() == votes + 1);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertEquals(votes + 1, standIn.table("serviceStarVotes").size());
    }
}

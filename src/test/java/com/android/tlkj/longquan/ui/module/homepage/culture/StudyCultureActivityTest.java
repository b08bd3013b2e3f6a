/*
 * Walks the culture section: the web tab's page, the categories tab, one category's video list and
 * the intent that opens the player. A second test leaves the screen while the category request is
 * held. Its late reply must then land without a crash.
 */
package com.android.tlkj.longquan.ui.module.homepage.culture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.HeldReplies;
import com.android.tlkj.longquan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


public class StudyCultureActivityTest extends AppTest {

    @Test
    public void webTabThenCategoriesThenACategorysVideosOpenThePlayer() {
        logIn();
        StudyCultureActivity activity = Robolectric.buildActivity(StudyCultureActivity.class,
                new Intent().putExtra("title", "传统文化")).setup().get();
        // The web tab loads its page during setup, before any click.
        assertEquals("http://203.0.113.10:9906/GXXT/Default.aspx",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        activity.findViewById(R.id.tv_vote).performClick();
        // The list exists only after the tab's view is built, so it is checked for null before its
        // count is read.
        idleUntil("the categories", () -> activity.findViewById(R.id.lv_video) != null
                && ((ListView) activity.findViewById(R.id.lv_video)).getCount() == 2);
        ListView categories = activity.findViewById(R.id.lv_video);
        assertEquals("国学经典", text(categories, 0, R.id.tv_title));
        // The click starts VideoListActivity only as an intent, which the test then launches by
        // hand.
        categories.performItemClick(null, 0, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), next.getComponent().getClassName());
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, next).setup().get();
        ListView list = videos.findViewById(R.id.lv_video);
        // The row count and the request for the header image both wait on the asynchronous load.
        idleUntil("the videos and the header", () -> list.getCount() == 2
                && standIn.last("UploadFiles/News/bord1.png") != null);
        assertEquals("弟子规讲解", text(list, 1, R.id.tv_title));
        // Opens the second video.
        list.performItemClick(null, 1, 1);

        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("弟子规讲解", play.getStringExtra("VideoName"));
        // The path stays relative here; the player puts the server's address in front of it.
        assertEquals("UploadFiles/Video/video12.mp4", play.getStringExtra("VideoUrl"));
        assertEquals("12", play.getStringExtra("bordId"));
        // The score goes as an int, while bordId goes as a string.
        assertEquals(8, play.getIntExtra("score", 0));
    }

    @Test
    public void theUserLeavesBeforeTheCategoriesCome() {
        logIn();
        ActivityController<StudyCultureActivity> controller = Robolectric.buildActivity(StudyCultureActivity.class,
                new Intent().putExtra("title", "传统文化")).setup();
        HeldReplies categories = new HeldReplies(standIn, "api/get_StudyBordList.ashx");
        controller.get().findViewById(R.id.tv_vote).performClick();
        categories.awaitRequest();
        controller.pause().stop().destroy();
        // Passes if the late reply is taken in without a crash after the screen is gone; it
        // asserts nothing else.
        categories.release(1);
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}

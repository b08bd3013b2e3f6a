/*
 * Plays the same 4-second video twice: the first time it is left at about half, the second time it
 * is watched to the end. The points for a video are split: the share earned by leaving early plus
 * the rest earned at the end add up to the video's score of 8, which raises the user's score to
 * 108. watch drives a real JzvdStd through a ShadowMediaPlayer and reads the message dialog shown
 * when the screen pauses.
 */
package com.android.tlkj.longquan.ui.module.homepage.culture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

public class VideoPlayActivityTest extends AppTest {

    @Test
    public void leavingHalfWayEarnsAShareAndWatchingToTheEndTheRest() {
        logIn();
        // Reports the overlay permission as granted to the player.
        ShadowSettings.setCanDrawOverlays(true);
        // Every source the player opens lasts 4000 ms and starts rendering 10 ms in.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(4000, 0);
            info.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        // The regex keeps only the single-digit points earned; for example, a message with 4 gives
        // a share of 4.
        int share = Integer.parseInt(watch(false).replaceAll("观看视频获得(\\d)积分，您当前的积分为:\\d+", "$1"));
        assertTrue(share > 0 && share < 8);
        // With a share of 4, watching to the end must bring the other 4.
        assertEquals("观看视频获得" + (8 - share) + "积分，您当前的积分为:108", watch(true));
        assertEquals("108", standIn.table("users").get(0).getAsJsonObject().get("Score").getAsString());
    }

    /** Plays the video (to its end or about half of it), leaves the screen and returns the points message. */
    private String watch(boolean toTheEnd) {
        // These extras match what the video list passes when a video is picked.
        Intent intent = new Intent().putExtra("title", "传统文化学习").putExtra("VideoName", "弟子规讲解")
                .putExtra("VideoImage", "video12.png").putExtra("VideoUrl", "UploadFiles/Video/video12.mp4")
                .putExtra("content", "<p>《弟子规》讲解。</p>").putExtra("bordId", "12").putExtra("score", 8);
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        VideoPlayActivity activity = controller.get();
        assertEquals("弟子规讲解", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("<p>《弟子规》讲解。</p>",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        JzvdStd player = activity.findViewById(R.id.videoPlayer);
        player.startButton.performClick();
        // A confirm dialog may ask before playing on mobile data; it is accepted if it shows.
        AlertDialog mobileData = ShadowAlertDialog.getLatestAlertDialog();
        if (mobileData != null && mobileData.isShowing()) {
            mobileData.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idleUntil("preparing", () -> player.currentState == Jzvd.CURRENT_STATE_PREPARING);
        // the device's video surface comes up
        JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
        idleUntil("playing", () -> player.currentState == Jzvd.CURRENT_STATE_PLAYING);
        // The relative path from the intent gets the server's address in front of it.
        assertEquals("http://203.0.113.10:9906/UploadFiles/Video/video12.mp4", JZMediaManager.getCurrentUrl().toString());
        idleUntil("the playback", () -> toTheEnd ? player.currentState == Jzvd.CURRENT_STATE_AUTO_COMPLETE
                : player.getCurrentPositionWhenPlaying() >= 2000);
        // Counting the requests first lets the wait below see the points request that the pause
        // sends.
        int before = standIn.requests().size();
        controller.pause();
        idleUntil("the points message", () -> standIn.requests().size() > before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is dismissed before stop and destroy; its message view still holds the text
        // afterwards.
        dialog.dismiss();
        controller.stop().destroy();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}

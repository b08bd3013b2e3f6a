/*
 * Starts DefaultWebViewActivity with title and url extras and checks the title bar and the loaded
 * url through the Robolectric WebView shadow. It then checks that back presses go back in the
 * page's history before they close the activity.
 */
package com.android.tlkj.longquan.ui.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class DefaultWebViewActivityTest extends AppTest {

    @Test
    public void showsTitleLoadsUrlAndBackWalksThePageHistory() {
        Intent intent = new Intent()
                .putExtra("title", "社区概况")
                .putExtra("url", "http://203.0.113.10:9906/Xqgk/Default.aspx");
        DefaultWebViewActivity activity = Robolectric.buildActivity(DefaultWebViewActivity.class, intent).setup().get();

        assertEquals("社区概况", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        assertEquals("http://203.0.113.10:9906/Xqgk/Default.aspx", page.getLastLoadedUrl());

        // the page's history once the user has followed a link in it
        page.pushEntryToHistory("http://203.0.113.10:9906/Xqgk/Default.aspx");
        // Two entries are needed because the shadow can go back only while it holds more than one,
        // and goBack drops one. So the first back press goes back, and the second, with one entry
        // left, finishes the activity.
        page.pushEntryToHistory("http://203.0.113.10:9906/Xqgk/Detail.aspx");
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

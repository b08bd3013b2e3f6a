package com.android.tlkj.longquan.ui.module.housekeeper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.NewsHeader;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageItem2ActivityTest extends AppTest {

    @Test
    public void showsTheNoticeAndItsPageAndTheMenuOpensTheNoticeList() {
        logIn();
        NewsHeader notice = new Gson().fromJson(standIn.find("notices", "id", "32"), NewsHeader.class);
        MessageItem2Activity activity = Robolectric.buildActivity(MessageItem2Activity.class,
                new Intent().putExtra("title", "详情").putExtra("messageitem", notice)).setup().get();

        assertEquals("电梯年检通知", text(activity, R.id.message_item_title_text));
        assertEquals("2026-03-08 10:30:00", text(activity, R.id.message_item_time_text));
        assertEquals("物业服务中心", text(activity, R.id.message_item_author_text));
        assertEquals("\t\t\t\t3月10日全天电梯年检，请错峰出行。", text(activity, R.id.message_item_content_text));
        WebView page = activity.findViewById(R.id.webView);
        assertEquals("http://203.0.113.10:9906/Notice/View.aspx?id=32&ukey=13800000001", shadowOf(page).getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(R.id.action_more);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals("更多公告", list.getStringExtra("title"));
        assertEquals("http://203.0.113.10:9906/Notice/default.aspx?type=3&xmid=58&ukey=13800000001", list.getStringExtra("url"));
    }

    private static String text(MessageItem2Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

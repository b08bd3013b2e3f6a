/*
 * Shows one notice passed in by the caller. Its title, time, content and author go into text
 * views, and a WebView loads the notice's server page, built from the notice id and the stored
 * user key. The options menu opens a web page listing further notices for the project id kept in
 * preferences.
 */
package com.android.tlkj.longquan.ui.module.housekeeper;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.NewsHeader;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;

public class MessageItem2Activity extends ToolbarActivity {
    TextView messageTitle,messageTime,messageContent,messageAuthor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_message_item);
       // The caller must put a NewsHeader under the "messageitem" extra. initView must run before
       // the setText calls because it is what assigns the four text fields.
       NewsHeader newsHeader = (NewsHeader)getIntent().getSerializableExtra("messageitem");
        initView();
        messageTitle.setText(newsHeader.title);
        messageTime.setText(newsHeader.pubdt_str);
        // Four tab characters are prefixed to indent the first line of the content.
        messageContent.setText("\t\t\t\t"+newsHeader.content);
        messageAuthor.setText(newsHeader.author);
        initWebView(newsHeader);
    }

    private void initWebView(NewsHeader newsHeader) {
// The page is chosen by the notice id and carries the stored user's uid as ukey.
String url="http://203.0.113.10:9906/Notice/View.aspx?id="+newsHeader.id+"&ukey="+User.getUserFromDb().uid;
WebView webView=(WebView)findViewById(R.id.webView);
webView.loadUrl(url);
    }

    private void initView() {
        messageTitle=(TextView)findViewById(R.id.message_item_title_text);
        messageTime=(TextView)findViewById(R.id.message_item_time_text);
        messageContent=(TextView)findViewById(R.id.message_item_content_text);
        messageAuthor=(TextView)findViewById(R.id.message_item_author_text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_more, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "更多公告");
        bundle.putString("url", "http://203.0.113.10:9906/Notice/default.aspx?type=3&xmid=" + PreferenceManager.getXMID(mContext) + "&ukey=" + User.getUserFromDb().uid);
        goToWithData(DefaultWebViewActivity.class, bundle);
        return super.onOptionsItemSelected(item);
    }
}

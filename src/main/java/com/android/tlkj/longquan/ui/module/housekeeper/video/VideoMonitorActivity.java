/*
 * Shows a list with pull-to-refresh turned off, an adapter that holds no rows, and a footer view
 * carrying the empty-state text, so the footer's text is all the list shows.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.video;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.Utils;

/**
 * 视频通道: the community's video channels; none is on offer yet, so the list shows so.
 */
public class VideoMonitorActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_monitor);
        ((SwipeRefreshLayout) findViewById(R.id.refreshLayout)).setEnabled(false);
        ListView listView = (ListView) findViewById(R.id.lv_device);
        // The footer is added before setAdapter because older platform versions throw when
        // addFooterView comes after the adapter is set.
        listView.addFooterView(Utils.getEmptyView(this, "暂无视频通道"));
        listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1));
    }
}

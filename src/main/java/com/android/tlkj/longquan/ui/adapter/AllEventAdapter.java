/*
 * Fills volunteer-event rows from the list passed to setData; the constructor passes null, so the
 * list starts empty. Each row shows the title and the deadline, with （已结束） appended when
 * Utils.getTimeDiffer returns false for enddate.
 */
package com.android.tlkj.longquan.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.AllEventBean;
import com.android.tlkj.longquan.util.Utils;

/**
 * 志愿活动列表适配器
 */
public class AllEventAdapter extends BaseListAdapter {

    public AllEventAdapter(Activity context) {
        super(context, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_volunteer_event, parent, false);
        }
        // The cast expects setData to have been given AllEventBean items (MyEventBean also works);
        // any other type throws ClassCastException here.
        AllEventBean item = (AllEventBean) mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText("截止时间：" + item.getEnddate()
                + (Utils.getTimeDiffer(item.getEnddate()) ? "" : "（已结束）"));
        return convertView;
    }
}

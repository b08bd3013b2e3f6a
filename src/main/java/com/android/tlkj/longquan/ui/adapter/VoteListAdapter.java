/*
 * Shows each vote's title, its start and end dates joined by 至, and a coloured status word. The
 * status comes from the item's checkType and isEnabled flags.
 */
package com.android.tlkj.longquan.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.VoteBean;

/**
 * 投票列表: 标题, 起止日期, 状态 (已投票 / 进行中 / 已结束)
 */
public class VoteListAdapter extends BaseListAdapter {

    public VoteListAdapter(Context context) {
        super(context, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_vote, parent, false);
        }
        VoteBean item = (VoteBean) mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(item.getStartDt() + " 至 " + item.getEndDt());
        TextView status = (TextView) convertView.findViewById(R.id.tv_status);
        // The checks are ordered. A vote already cast (checkType "1") shows 已投票 even while it is
        // still enabled. Otherwise isEnabled "1" means 进行中. Any other value, null included, falls
        // through to 已结束.
        if ("1".equals(item.getCheckType())) {
            status.setText("已投票");
            status.setTextColor(Color.parseColor("#31732c"));
        } else if ("1".equals(item.getIsEnabled())) {
            status.setText("进行中");
            status.setTextColor(Color.parseColor("#FF8A00"));
        } else {
            status.setText("已结束");
            status.setTextColor(Color.GRAY);
        }
        return convertView;
    }
}

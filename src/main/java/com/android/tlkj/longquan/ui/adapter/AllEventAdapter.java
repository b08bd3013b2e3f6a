package com.android.tlkj.longquan.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.AllEventBean;
import com.android.tlkj.longquan.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 志愿活动列表适配器
 */
public class AllEventAdapter extends BaseAdapter {
    private Activity context;
    private List<? extends AllEventBean> list = new ArrayList<>();

    public AllEventAdapter(Activity context) {
        this.context = context;
    }

    public void setData(List<? extends AllEventBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_volunteer_event, parent, false);
        }
        AllEventBean item = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText("截止时间：" + item.getEnddate()
                + (Utils.getTimeDiffer(item.getEnddate()) ? "" : "（已结束）"));
        return convertView;
    }
}

package com.android.tlkj.longquan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.door.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The door platform's door grid: one cell per door, with its name.
 */
public class DoorListAdapter extends BaseAdapter {
    private final Context mContext;
    private List<DeviceBean.DataBean> mList = new ArrayList<>();

    public DoorListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<DeviceBean.DataBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_open_door, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(mList.get(position).getDoorName());
        return convertView;
    }
}

/*
 * Fills a door grid from DeviceBean.DataBean items, one cell per item showing its door name.
 */
package com.android.tlkj.longquan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.door.DeviceBean;

/**
 * The door platform's door grid: one cell per door, with its name.
 */
public class DoorListAdapter extends BaseListAdapter {

    public DoorListAdapter(Context context) {
        super(context, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when there is none to recycle; a reused cell keeps its views
        // and just gets the new name set.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_open_door, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(((DeviceBean.DataBean) mList.get(position)).getDoorName());
        return convertView;
    }
}

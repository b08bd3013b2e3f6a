package com.android.tlkj.longquan.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tlkj.longquan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约时间段: the cell at number is chosen.
 */
public class ReserveTimeAdapter extends BaseAdapter {
    private final Context mContext;
    private List<String> mList = new ArrayList<>();
    public int number = -1;

    public ReserveTimeAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<String> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_reserve, parent, false);
        }
        TextView text = (TextView) convertView;
        text.setText(mList.get(position));
        text.setBackgroundColor(number == position ? Color.parseColor("#FF8A00") : Color.parseColor("#EEEEEE"));
        text.setTextColor(number == position ? Color.WHITE : Color.parseColor("#333333"));
        return convertView;
    }
}

package com.android.tlkj.longquan.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tlkj.longquan.R;

/**
 * 预约时间段: the cell at number is chosen.
 */
public class ReserveTimeAdapter extends BaseListAdapter {
    public int number = -1;

    public ReserveTimeAdapter(Context context) {
        super(context, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_grid_reserve, parent, false);
        }
        TextView text = (TextView) convertView;
        text.setText((String) mList.get(position));
        text.setBackgroundColor(number == position ? Color.parseColor("#FF8A00") : Color.parseColor("#EEEEEE"));
        text.setTextColor(number == position ? Color.WHITE : Color.parseColor("#333333"));
        return convertView;
    }
}

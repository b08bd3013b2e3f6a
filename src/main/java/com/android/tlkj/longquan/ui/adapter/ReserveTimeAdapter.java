/*
 * Renders reservation cells as text. The cell at number is drawn orange with white text and every
 * other cell grey. Subclasses change only the text by overriding label.
 */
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
    /**
     * Index of the chosen cell; -1 matches no position, so no cell is highlighted until it is set.
     */
    public int number = -1;

    public ReserveTimeAdapter(Context context) {
        super(context, null);
    }

    /** The cell's text. */
    protected String label(int position) {
        // The default text assumes the list holds Strings; subclasses whose items differ must
        // override this.
        return (String) mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_grid_reserve, parent, false);
        }
        // The cast needs the root of item_grid_reserve to be a TextView itself.
        TextView text = (TextView) convertView;
        text.setText(label(position));
        text.setBackgroundColor(number == position ? Color.parseColor("#FF8A00") : Color.parseColor("#EEEEEE"));
        text.setTextColor(number == position ? Color.WHITE : Color.parseColor("#333333"));
        return convertView;
    }
}

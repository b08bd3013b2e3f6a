package com.android.tlkj.longquan.ui.adapter;

import android.content.Context;

import com.android.tlkj.longquan.data.model.ReserveDate;

/**
 * 预约日期: weekday over date, chosen as the time cells are.
 */
public class ReserveDateAdapter extends ReserveTimeAdapter {

    public ReserveDateAdapter(Context context) {
        super(context);
    }

    @Override
    protected String label(int position) {
        ReserveDate date = (ReserveDate) mList.get(position);
        return date.getWeekday() + "\n" + date.getDate();
    }
}

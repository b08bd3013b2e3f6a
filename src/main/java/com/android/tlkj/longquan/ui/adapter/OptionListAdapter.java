package com.android.tlkj.longquan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.VoteBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票选项: the row at number is checked; isNumVisible shows each option's votes.
 */
public class OptionListAdapter extends BaseAdapter {
    private final Context mContext;
    private List<VoteBean.OptionBean> mList = new ArrayList<>();
    public int number = -1;
    public boolean isNumVisible;

    public OptionListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<VoteBean.OptionBean> list) {
        mList = list == null ? new ArrayList<VoteBean.OptionBean>() : list;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_option, parent, false);
        }
        VoteBean.OptionBean item = mList.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_choose)).setImageResource(
                number == position ? R.mipmap.ic_circle_checked : R.mipmap.ic_circle_unchecked);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getTitle());
        TextView num = (TextView) convertView.findViewById(R.id.tv_num);
        num.setText(item.getVotenum() + "票");
        num.setVisibility(isNumVisible ? View.VISIBLE : View.GONE);
        return convertView;
    }
}

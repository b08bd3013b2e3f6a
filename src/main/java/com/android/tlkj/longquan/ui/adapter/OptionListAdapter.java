/*
 * Renders vote options with a radio-style icon and a vote count. Callers set number and
 * isNumVisible and then refresh the list; getView reads both fresh for every row.
 */
package com.android.tlkj.longquan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.VoteBean;

/**
 * 投票选项: the row at number is checked; isNumVisible shows each option's votes.
 */
public class OptionListAdapter extends BaseListAdapter {
    /**
     * Index of the checked option. At the start value of -1 no position matches, so every row
     * shows unchecked.
     */
    public int number = -1;
    public boolean isNumVisible;

    public OptionListAdapter(Context context) {
        super(context, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_list_option, parent, false);
        }
        VoteBean.OptionBean item = (VoteBean.OptionBean) mList.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_choose)).setImageResource(
                number == position ? R.mipmap.ic_circle_checked : R.mipmap.ic_circle_unchecked);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getTitle());
        TextView num = (TextView) convertView.findViewById(R.id.tv_num);
        // The count text is the vote number followed by 票, e.g. 3 gives "3票".
        num.setText(item.getVotenum() + "票");
        // GONE rather than INVISIBLE, so a hidden count takes up no space in the row.
        num.setVisibility(isNumVisible ? View.VISIBLE : View.GONE);
        return convertView;
    }
}

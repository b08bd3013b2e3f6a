/*
 * Backs a ListView of consultation questions and replies. Each row shows the question, its submit
 * time, the reply and the reply time, each behind a fixed label. The expert view is hidden on
 * every row. ischeck chooses the status badge text and colour, and whether the reply lines are
 * visible at all.
 */
package com.android.tlkj.longquan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.ReplyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线咨询问答列表适配器
 */

public class OnlineReplyAdapter extends BaseAdapter {

    private Context context;
    private List<ReplyBean> list;

    public OnlineReplyAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_reply, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.question = (TextView) convertView.findViewById(R.id.tv_question);
            viewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.expert = (TextView) convertView.findViewById(R.id.tv_expert);
            viewHolder.reply = (TextView) convertView.findViewById(R.id.tv_reply);
            viewHolder.replyDate = (TextView) convertView.findViewById(R.id.tv_reply_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ReplyBean item = list.get(position);

        // The labels are joined with plain string concatenation, so a null field shows up as the
        // text "null" after its label.
        viewHolder.question.setText("提问内容：" + item.getDemons());
        viewHolder.date.setText("提交时间：" + item.getAdddt());
        // Reply text is filled in for every row, even when the status branch below then hides it.
        viewHolder.reply.setText("专家回复：" + item.getReply());
        viewHolder.replyDate.setText("回复时间：" + item.getReplydt());
        // The expert line is hidden on every bind, so it never shows, not even on a recycled view.
        viewHolder.expert.setVisibility(View.GONE);
        // 问题状态 2-已回复 1-待回复
        if (item.getIscheck() == 2) {
            viewHolder.status.setText("已回复");
            viewHolder.status.setBackgroundResource(R.drawable.btn_green);

            viewHolder.reply.setVisibility(View.VISIBLE);
            viewHolder.replyDate.setVisibility(View.VISIBLE);
        } else if (item.getIscheck() == 1) {
            viewHolder.status.setText("待回复");
            viewHolder.status.setBackgroundResource(R.drawable.btn_orange);

            viewHolder.reply.setVisibility(View.GONE);
            viewHolder.replyDate.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView question;
        TextView date;
        TextView status;
        TextView expert;
        TextView reply;
        TextView replyDate;
    }

    /**
     * A non-null list is kept by reference. A null list clears the list currently held.
     */
    public void setData(List<ReplyBean> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list.clear();
        }
        notifyDataSetChanged();
    }
}

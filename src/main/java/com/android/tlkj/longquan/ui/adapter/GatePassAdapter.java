/*
 * Backs a ListView of gate passes, where each row shows the car number, phone, name, company, room
 * and expiry. A status area below the fields depends on sta. For 0 it shows a disabled "under
 * review" label. For 1 the area is hidden while the pass is in date. When a pass has expired, or
 * when sta is 2 (rejected), goCreate shows an enabled label. Tapping it opens CreatePassActivity
 * with that pass, so the user can edit and resubmit it. The context must be an Activity, because
 * the click handler casts it to apply a transition.
 */
package com.android.tlkj.longquan.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.GatePassBean;
import com.android.tlkj.longquan.ui.module.housekeeper.build.CreatePassActivity;
import com.android.tlkj.longquan.util.DateFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * 智慧门禁通行证列表适配器
 */

public class GatePassAdapter extends BaseAdapter {

    private Context context;
    private List<GatePassBean> list;

    /**
     * The context is used both for inflating rows and for starting CreatePassActivity from a row's
     * status label.
     */
    public GatePassAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_pass, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.carNum = (TextView) convertView.findViewById(R.id.tv_carNum);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.user = (TextView) convertView.findViewById(R.id.tv_user);
            viewHolder.company = (TextView) convertView.findViewById(R.id.tv_company);
            viewHolder.room = (TextView) convertView.findViewById(R.id.tv_room);
            viewHolder.validity = (TextView) convertView.findViewById(R.id.tv_validity);
            viewHolder.rlStatus = (RelativeLayout) convertView.findViewById(R.id.rl_status);
            viewHolder.status = (TextView) convertView.findViewById(R.id.tv_status);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GatePassBean item = list.get(position);

        viewHolder.carNum.setText(item.getCarnum());
        viewHolder.phone.setText(item.getMob());
        viewHolder.user.setText(item.getName());
        viewHolder.company.setText(item.getCompany());
        viewHolder.room.setText(item.getRoom());
        viewHolder.validity.setText(item.getExpdt());

        // Each branch sets the status area's visibility, which matters because rows are recycled
        // between passes with different states.
        if (item.getSta() == 0) {// 待审核
            viewHolder.rlStatus.setVisibility(View.VISIBLE);
            viewHolder.status.setText("审核中");
            // A disabled label with no call to goCreate: a pass under review can't be reopened for
            // editing from the list.
            viewHolder.status.setEnabled(false);
        } else if (item.getSta() == 1) {// 已生效
            // 判断有效期
            long expdt = DateFormat.getDateTimeMillis(item.getExpdt()); // 截止时间戳
            long today = DateFormat.getCurrentTimeInLong(); // 当前时间戳
            if (expdt < today) {// 有效期已过
                // Type 1 selects the expired wording; type 2 further down selects the rejected
                // wording.
                goCreate(viewHolder, item, 1);
            } else {
                viewHolder.rlStatus.setVisibility(View.GONE);
            }
        } else if (item.getSta() == 2) {// 审核未通过
            goCreate(viewHolder, item, 2);
        }

        return convertView;
    }

    /**
     * Both type 1 and type 2 lead to the same editing screen; the type only chooses the label
     * text, and any other type leaves the text as it was.
     */
    private void goCreate(ViewHolder viewHolder, final GatePassBean item, int type) {
        viewHolder.rlStatus.setVisibility(View.VISIBLE);
        viewHolder.status.setEnabled(true);
        if (type == 1) {
            viewHolder.status.setText("有效期已过，请修改提交");
        } else if (type == 2) {
            viewHolder.status.setText("审核未通过，请修改提交");
        }

        // The listener captures this row's item and is replaced whenever goCreate runs again for
        // the recycled view, so a tap opens the pass currently shown.
        viewHolder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CreatePassActivity.class);
                intent.putExtra("title", "生成通行证");
                // The whole bean travels as an intent extra, so CreatePassActivity gets a copy to
                // prefill the form and not this list's object.
                intent.putExtra("GatePassBean", item);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
            }
        });
    }

    class ViewHolder {
        TextView carNum;
        TextView phone;
        TextView user;
        TextView company;
        TextView room;
        TextView validity;
        RelativeLayout rlStatus;
        TextView status;
    }

    /**
     * A non-null list is kept by reference. A null list clears the list held now instead of
     * replacing it.
     */
    public void setData(List<GatePassBean> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list.clear();
        }
        notifyDataSetChanged();
    }
}

/*
 * Backs a ListView of doctors, where each row shows a name, an intro taken as plain text from
 * HTML, and a circle icon. The public number field holds the selected position: that row shows the
 * checked circle, every other row the unchecked one, and -1 selects none. A tap on the icon does
 * not change number. It passes the row view, the tapped view and the position to the
 * ChildViewClickListener, which is expected to set number and refresh the list.
 */
package com.android.tlkj.longquan.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DoctorBean;

import java.util.ArrayList;
import java.util.List;

public class DoctorAdapter extends BaseAdapter {

    private Context context;
    private List<DoctorBean> list;
    private ChildViewClickListener childViewClickListener;//接口回调点击事件

    /**
     * -1 means no row is selected; setting it doesn't redraw rows until notifyDataSetChanged is
     * called.
     */
    public int number = -1;

    public DoctorAdapter(Context context) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_doctor, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_choose);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.intro = (TextView) convertView.findViewById(R.id.tv_intro);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DoctorBean item = list.get(position);

        // Both branches set the icon, so a recycled row never keeps the check from its previous
        // position.
        if (number == position) {
            viewHolder.image.setImageResource(R.mipmap.ic_circle_checked);
        } else {
            viewHolder.image.setImageResource(R.mipmap.ic_circle_unchecked);
        }

        viewHolder.name.setText(item.getName());
        // Html.fromHtml followed by toString drops the markup and keeps only the text, so the
        // intro shows as plain text.
        viewHolder.intro.setText(Html.fromHtml(item.getContents()).toString());

        final View finalConvertView = convertView;
        // A new listener is set on each bind and replaces the one from the view's previous
        // position, so the position it reports is the current one.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener is used without a null check, so setOnChildViewClickListener
                // must be called before any icon is tapped.
                childViewClickListener.onChildViewClickListener(finalConvertView, view, position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView intro;
    }

    /**
     * A non-null list is kept by reference. A null list empties the list held now, which may be a
     * list a caller passed in earlier.
     */
    public void setData(List<DoctorBean> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list.clear();
        }
        notifyDataSetChanged();
    }

    //接口回调点击事件
    public interface ChildViewClickListener {
        public void onChildViewClickListener(View parentV, View v, int Position);
    }

    //设置接口回调
    public void setOnChildViewClickListener(ChildViewClickListener childViewClickListener) {
        this.childViewClickListener = childViewClickListener;
    }

}

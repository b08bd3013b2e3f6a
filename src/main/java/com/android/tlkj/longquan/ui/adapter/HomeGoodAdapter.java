/*
 * Backs a ListView of goods, where each row shows an image, a title, an original price and a
 * selling price. Both prices go through one shared two-decimal format, and the original price is
 * drawn struck through. setData swaps in the caller's list, or clears the current one when given
 * null, and then refreshes the view.
 */
package com.android.tlkj.longquan.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.HomeGoodBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import utils.Util;

public class HomeGoodAdapter extends BaseAdapter {

    private Context context;
    private List<HomeGoodBean> list;

    /**
     * "#0.00" always keeps at least one integer digit and exactly two decimals: 5 becomes "5.00",
     * 0.5 becomes "0.50", and 3.456 becomes "3.46".
     */
    DecimalFormat df = new DecimalFormat("#0.00");

    public HomeGoodAdapter(Context context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_goods, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_good_image);

            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_good_name);
            viewHolder.oPrice = (TextView) convertView.findViewById(R.id.tv_original_price);
            viewHolder.cPrice = (TextView) convertView.findViewById(R.id.tv_selling_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HomeGoodBean item = list.get(position);

        // The image is loaded only when an image value is present; otherwise the ImageView keeps
        // whatever it was showing before.
        if (item.getImg() != null) {
            Util.setImage(context, item.getImg(), viewHolder.image);
        }
        viewHolder.name.setText(item.getTitle());
        viewHolder.oPrice.setText(""+ df.format(item.getPricem()));
        viewHolder.cPrice.setText(""+df.format(item.getPrice()));
        // The strike-through flag is added to the paint's other flags. It runs on every bind, and
        // only on oPrice.
        viewHolder.oPrice.getPaint().setFlags(viewHolder.oPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView oPrice;
        TextView cPrice;
    }

    /**
     * A non-null list is kept by reference. A null list clears the current list, and the view is
     * refreshed in both cases.
     */
    public void setData(List<HomeGoodBean> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list.clear();
        }
        notifyDataSetChanged();
    }
}

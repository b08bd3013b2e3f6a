/*
 * Binds a list of Order_Whole_Bean to ListView rows, reusing row views and filling each with the
 * title and a price formatted through the store_price string resource. The adapter holds the
 * caller's list itself, and add swaps in a whole new list and redraws, so the caller keeps track
 * of the pages.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.Order_Whole_Bean;

import com.example.jack.jxshequ.R;

import java.util.ArrayList;

/**
 * The goods of a category, a row each: title and price.
 */
public class ClassificationActivityAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Held by reference, not copied, so items the caller adds to the same list show up after the
     * next notifyDataSetChanged.
     */
    private ArrayList<Order_Whole_Bean> list;

    public ClassificationActivityAdapter(Activity activity, ArrayList<Order_Whole_Bean> list) {
        this.activity = activity;
        this.list = list;
    }

    /** The caller passes the whole list, with the new page already in it. */
    public void add(ArrayList<Order_Whole_Bean> list) {
        this.list = list;
        // notifyDataSetChanged makes the ListView call getCount and getView again against the list
        // just set.
        notifyDataSetChanged();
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
        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the row its layout params
            // without adding it to the parent. A recycled convertView is reused as it is, and only
            // its two texts are rewritten.
            convertView = activity.getLayoutInflater().inflate(R.layout.store_goods_item, parent, false);
        }
        Order_Whole_Bean goods = list.get(position);
        ((TextView) convertView.findViewById(R.id.goods_title)).setText(goods.getTitle());
        ((TextView) convertView.findViewById(R.id.goods_price)).setText(activity.getString(R.string.store_price, goods.getPrice()));
        return convertView;
    }
}

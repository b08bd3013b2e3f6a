/*
 * Second step of a region picker: it lists the areas of an already chosen city and, on a tap,
 * opens SelectStreetActivity for that area's streets. The area list and the province and city
 * codes and names arrive as intent extras. They are passed on together with the chosen area's code
 * and name. When the street screen returns RESULT_OK, its result intent is handed back unchanged
 * to whoever started this screen, and this one closes, so the final answer travels back through
 * both screens.
 */
package com.android.tlkj.longquan.ui.module.opendoor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.door.CityBean;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectAreaActivity extends ToolbarActivity {

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.list_view)
    ListView listView;
    /**
     * Replaced in onCreate by the AreaList extra; the adapter reads whichever list this field
     * holds.
     */
    private List<CityBean.DataBean.CityListBeanXX.CityListBeanX> areaList = new ArrayList<>();
    private AreaListAdapter areaListAdapter;
    /**
     * Province and city chosen earlier, stored only to be forwarded to the street screen.
     */
    private String ProvinceCode, ProvinceName, CityCode, CityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        ButterKnife.bind(this);
        // The shared layout has a swipe container, but this screen loads nothing itself, so
        // swiping is turned off.
        swipeContainer.setEnabled(false);
        listView.setVisibility(View.VISIBLE);
        listView.setDividerHeight(0);
        // Unchecked cast: the extra must be a serialized list of area beans.
        areaList = (List<CityBean.DataBean.CityListBeanXX.CityListBeanX>) getIntent().getSerializableExtra("AreaList");
        ProvinceCode = getIntent().getStringExtra("ProvinceCode");
        ProvinceName = getIntent().getStringExtra("ProvinceName");
        CityCode = getIntent().getStringExtra("CityCode");
        CityName = getIntent().getStringExtra("CityName");

        areaListAdapter = new AreaListAdapter();
        listView.setAdapter(areaListAdapter);
        addListener();
    }

    private void addListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择街道");
                // The tapped area's own child list becomes the street list; it is cast to
                // Serializable so it fits in the bundle.
                bundle.putSerializable("StreetList",
                        (Serializable) areaList.get(position).getCityList());
                bundle.putString("ProvinceCode", ProvinceCode);
                bundle.putString("ProvinceName", ProvinceName);
                bundle.putString("CityCode", CityCode);
                bundle.putString("CityName", CityName);
                bundle.putString("AreaCode", areaList.get(position).getCode());
                bundle.putString("AreaName", areaList.get(position).getName());
                // 1960 is the request code that onActivityResult matches.
                goToWithDataForResult(SelectStreetActivity.class, bundle, 1960);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed street choice is forwarded; a cancelled street screen leaves this list
        // open for another pick.
        if(requestCode == 1960 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Adapter over areaList that shows each area's name; rows are reused through a ViewHolder
     * stored as the view tag.
     */
    private class AreaListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return areaList.size();
        }

        @Override
        public Object getItem(int position) {
            return areaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AreaListAdapter.ViewHolder viewHolder;
            // Inflates the row and caches its name view only for a new row; a recycled row gets
            // its holder back from the tag.
            if(convertView == null) {
                convertView = LayoutInflater.from(SelectAreaActivity.this)
                        .inflate(R.layout.item_list_city, parent, false);
                viewHolder = new AreaListAdapter.ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AreaListAdapter.ViewHolder) convertView.getTag();
            }
            CityBean.DataBean.CityListBeanXX.CityListBeanX cityListBeanX = areaList.get(position);
            viewHolder.name.setText(cityListBeanX.getName());
            return convertView;
        }

        class ViewHolder {
            TextView name;
        }
    }
}

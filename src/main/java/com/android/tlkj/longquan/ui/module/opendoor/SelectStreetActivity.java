/*
 * Last step of the region picker: it lists the streets of a chosen area and returns the whole
 * selection. Province, city and area codes and names come in as intent extras. They are copied
 * into the result intent along with the tapped street's code and name, and the screen then closes
 * with RESULT_OK. SelectAreaActivity forwards this intent unchanged to its own caller.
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

import java.util.ArrayList;
import java.util.List;

public class SelectStreetActivity extends ToolbarActivity {

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.list_view)
    ListView listView;
    /**
     * Replaced in onCreate by the StreetList extra, which SelectAreaActivity fills from the tapped
     * area's child list.
     */
    private List<CityBean.DataBean.CityListBeanXX.CityListBeanX.CityListBean> streetList = new ArrayList<>();
    private StreetListAdapter streetListAdapter;
    /**
     * Earlier choices, held only to be copied into the result.
     */
    private String ProvinceCode, ProvinceName, CityCode, CityName, AreaCode, AreaName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        ButterKnife.bind(this);
        // Swipe-to-refresh is off because the list comes only from the intent.
        swipeContainer.setEnabled(false);
        listView.setVisibility(View.VISIBLE);
        listView.setDividerHeight(0);
        streetList = (List<CityBean.DataBean.CityListBeanXX.CityListBeanX.CityListBean>)
                getIntent().getSerializableExtra("StreetList");
        ProvinceCode = getIntent().getStringExtra("ProvinceCode");
        ProvinceName = getIntent().getStringExtra("ProvinceName");
        CityCode = getIntent().getStringExtra("CityCode");
        CityName = getIntent().getStringExtra("CityName");
        AreaCode = getIntent().getStringExtra("AreaCode");
        AreaName = getIntent().getStringExtra("AreaName");

        streetListAdapter = new StreetListAdapter();
        listView.setAdapter(streetListAdapter);
        addListener();
    }

    private void addListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the result from scratch with eight extras: the six passed-in values plus
                // StreetCode and StreetName of the tapped entry. For example, tapping position 2
                // returns that street's code and name along with the unchanged area, city and
                // province.
                Intent intent = new Intent();
                intent.putExtra("ProvinceCode", ProvinceCode);
                intent.putExtra("ProvinceName", ProvinceName);
                intent.putExtra("CityCode", CityCode);
                intent.putExtra("CityName", CityName);
                intent.putExtra("AreaCode", AreaCode);
                intent.putExtra("AreaName", AreaName);
                intent.putExtra("StreetCode", streetList.get(position).getCode());
                intent.putExtra("StreetName", streetList.get(position).getName());
                // setResult must come before finish so that the caller receives RESULT_OK and this
                // intent.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Adapter over streetList that shows each street's name, with rows reused through a ViewHolder
     * kept in the view tag.
     */
    private class StreetListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return streetList.size();
        }

        @Override
        public Object getItem(int position) {
            return streetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StreetListAdapter.ViewHolder viewHolder;
            // A new row is inflated and its name view cached once; a recycled row reuses the
            // holder from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectStreetActivity.this)
                        .inflate(R.layout.item_list_city, parent, false);
                viewHolder = new StreetListAdapter.ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (StreetListAdapter.ViewHolder) convertView.getTag();
            }
            CityBean.DataBean.CityListBeanXX.CityListBeanX.CityListBean street = streetList.get(position);
            viewHolder.name.setText(street.getName());
            return convertView;
        }

        class ViewHolder {
            TextView name;
        }
    }
}

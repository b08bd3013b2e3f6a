/*
 * Fetches the region tree from the community API once, lists its provinces, and on a tap reuses
 * the same list and adapter to show that province's cities. The province field is the mode switch:
 * null means the rows are provinces, and set means they are that province's cities. Tapping a city
 * starts SelectAreaActivity with the city's area list plus the province and city codes and names.
 * An OK result from that screen is handed back unchanged to this screen's caller.
 */
package com.android.tlkj.longquan.ui.module.opendoor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.door.CityBean;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.LoadingDialogUtils;
import com.android.tlkj.longquan.util.ToastUtil;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The first steps of the region pickers: a province, then one of its cities; the area and street
 * steps follow in SelectAreaActivity and SelectStreetActivity.
 */
public class SelectProvinceActivity extends ToolbarActivity {

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeContainer;
    @BindView(R.id.list_view)
    ListView listView;
    /**
     * Filled once by getRegions; row positions index into it only while province is null.
     */
    private List<CityBean.DataBean> provinceList = new ArrayList<>();
    /**
     * Null until a province is tapped; after that the rows are its cities, and nothing in this
     * screen sets it back to null.
     */
    private CityBean.DataBean province;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        ButterKnife.bind(this);
        swipeContainer.setEnabled(false);
        listView.setDividerHeight(0);
        // Rows show only names, in item_list_city's tv_name view, so click handling maps a
        // position back to provinceList or to the chosen province's city list.
        adapter = new ArrayAdapter<>(mContext, R.layout.item_list_city, R.id.tv_name);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (province == null) {
                    showCities(provinceList.get(position));
                    return;
                }
                // The row position matches the city list index because showCities added the names
                // in list order; for example, the third row is getCityList().get(2).
                CityBean.DataBean.CityListBeanXX city = province.getCityList().get(position);
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择区县");
                // The cast requires the city list's runtime class to be Serializable, which Gson's
                // default ArrayList is; any other list type would throw ClassCastException here.
                bundle.putSerializable("AreaList", (Serializable) city.getCityList());
                bundle.putString("ProvinceCode", province.getCode());
                bundle.putString("ProvinceName", province.getName());
                bundle.putString("CityCode", city.getCode());
                bundle.putString("CityName", city.getName());
                // Request code 1960 is the one onActivityResult checks before passing the area
                // screen's result back.
                goToWithDataForResult(SelectAreaActivity.class, bundle, 1960);
            }
        });
        getRegions();
    }

    private void getRegions() {
        final Dialog loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");
        // The request is asynchronous; the list stays empty under the loading dialog until the
        // callback runs.
        Ion.with(this)
                .load("POST", "https://community.example/community/api/city")
                .asString(Charset.forName("utf-8"))
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        loadingDialog.dismiss();
                        // A transport error, a body that parses to null, or one with no data all
                        // end in the same toast, and the list stays empty.
                        CityBean cityBean = e == null ? new Gson().fromJson(result, CityBean.class) : null;
                        if (cityBean == null || cityBean.getData() == null) {
                            ToastUtil.show(mContext, R.string.failed_to_get_the_data);
                            return;
                        }
                        // The field is replaced, then each name is appended in order so that row
                        // positions line up with provinceList.
                        provinceList = cityBean.getData();
                        for (CityBean.DataBean p : provinceList) {
                            adapter.add(p.getName());
                        }
                    }
                });
    }

    private void showCities(CityBean.DataBean p) {
        // Setting province switches the click handler to city mode; the toolbar title changes to
        // match.
        province = p;
        ((TextView) mToolbar.findViewById(R.id.titleText)).setText("选择城市");
        adapter.clear();
        for (CityBean.DataBean.CityListBeanXX city : p.getCityList()) {
            adapter.add(city.getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the area request is forwarded; a cancel leaves this screen open
        // in whichever mode it was in.
        if (requestCode == 1960 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

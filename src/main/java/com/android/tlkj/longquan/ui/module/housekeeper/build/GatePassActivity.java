/*
 * Shows the current user's gate passes in a pull-to-refresh list, with a header action that opens
 * CreatePassActivity to create a new pass. Each resume rebuilds the adapter and requests the list
 * again with the user key, so the list is fetched on first open and again whenever the user
 * returns, for example from the create screen. The single gateCallback handles both resume and
 * swipe requests. It stops the spinner, validates and parses the JSON, replaces the shared gList,
 * and shows or hides an empty-state footer.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.build;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.GatePassBean;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.adapter.GatePassAdapter;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GatePassActivity extends ToolbarActivity {
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.lv_device)
    ListView listview;
    @BindView(R.id.righttext)
    TextView righttext;
    private TextView tvEmpty;

    private Map<String, String> gMap = new HashMap<>();
    private List<GatePassBean> gList = new ArrayList<>();
    private GatePassAdapter gatePassAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_monitor);
        ButterKnife.bind(this);
        // The empty-state view is created once and reused as a list footer, which is why it is
        // always removed by reference before it is added again.
        tvEmpty= Utils.getEmptyView(this,"暂无本类信息...");
        righttext.setText("新建通行证");
        righttext.setTextSize(13);
        righttext.setPadding(10, 10, 10, 10);
        addListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }

    private void initView() {
        gatePassAdapter = new GatePassAdapter(this);
        gatePassAdapter.setData(gList);
        listview.setAdapter(gatePassAdapter);
        // The key is written into gMap on every resume. The swipe listener sends the same map, and
        // onResume always runs before any swipe can happen, so the swipe request always carries
        // the key.
        gMap.put("ukey", User.getUserFromDb().uid);
        startRequestTask("http://203.0.113.10:9906/api/get_PassCheck.ashx", gMap, gateCallback);
    }

    private void addListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The footer is removed before refreshing so a stale empty-state message does not
                // show while the new data loads.
                listview.removeFooterView(tvEmpty);
                startRequestTask("http://203.0.113.10:9906/api/get_PassCheck.ashx", gMap, gateCallback);
            }
        });
    }

    private FutureCallback<String> gateCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result!=null){
                Log.e("通行证列表数据=====》",result);
            }
            // The spinner and the loading dialog are closed before any checks, so they end on
            // every outcome, including errors.
            if (refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(GatePassActivity.this, R.string.failed_to_get_the_data);
                return;
            }
            if (result == null) {
                ToastUtil.show(GatePassActivity.this, R.string.temporarily_no_data);
                return;
            }
            // JSONObject parses the string only as a validity check. The object is then discarded
            // and Gson does the real parsing, so a non-JSON body gets the no-data toast instead of
            // a Gson exception.
            try {
                JSONObject jsonObject = new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(GatePassActivity.this, R.string.temporarily_no_data);
                return;
            }
            Gson gson = new Gson();
            DataResult<GatePassBean> bean = gson.fromJson(result, new TypeToken<DataResult<GatePassBean>>() {
            }.getType());
            if (bean == null) {
                ToastUtil.show(GatePassActivity.this, R.string.temporarily_no_data);
                return;
            }
            // Any code other than 1 counts as a refusal, and the server's message is shown
            // unchanged.
            if (bean.getCode() != 1) {
                ToastUtil.show(GatePassActivity.this, bean.getMessage());
                return;
            }

            // gList is cleared and refilled in place because the adapter was given this same list
            // in initView.
            gList.clear();
            gList.addAll(bean.getResult());
            gatePassAdapter.setData(gList);
            // Removing the footer before adding it keeps at most one copy in the list when several
            // empty responses arrive in a row.
            if (gList.size()==0){
                listview.removeFooterView(tvEmpty);
                listview.addFooterView(tvEmpty);
            }else {
                listview.removeFooterView(tvEmpty);
            }
        }
    };

    @OnClick(R.id.righttext)
    public void onViewClicked() {
        // The create screen receives its title through the bundle key "title".
        Bundle bundle = new Bundle();
        bundle.putString("title", "新建通行证");
        goToWithData(CreatePassActivity.class, bundle);
    }
}

/*
 * Shows the user's entrance-guard doors in a grid and opens the visitor invitation screen for
 * whichever door is tapped. onCreate binds views. initView then attaches the adapter to dList and
 * sends the first request, and the swipe-to-refresh listener repeats that request with the same
 * dMap. Both requests report to doorCallback, which refills dList in place, so the adapter and the
 * click handler always read the same list. A scroll listener keeps pull-to-refresh enabled only
 * while the grid sits at its top.
 */
package com.android.tlkj.longquan.ui.module.homepage.visitor;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.OpenDoorBean;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.adapter.OpenDoorAdapter;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorListActivity extends ToolbarActivity {
    @BindView(R.id.gv_door)
    GridView gvDoor;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    private OpenDoorAdapter openDoorAdapter;

    /**
     * Request parameters, filled once in initView and reused unchanged by every refresh.
     */
    private Map<String, String> dMap = new HashMap<>();
    /**
     * The adapter and the click handler share this one list instance, so it is cleared and
     * refilled but never replaced.
     */
    private List<OpenDoorBean> dList = new ArrayList<>();
    /**
     * First stops the refresh spinner and dismisses the loading dialog, so every exit path below
     * leaves the screen idle. It then rejects errors, null bodies, bodies that are not a JSON
     * object, and results whose code is not 1, each with a toast.
     */
    private FutureCallback<String> doorCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("门禁列表返回数据=====》", result);
            }
            if (refresh.isRefreshing()) {
                refresh.setRefreshing(false);
            }
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(DoorListActivity.this, R.string.failed_to_get_the_data);
                return;
            }
            if (result == null) {
                ToastUtil.show(DoorListActivity.this, R.string.temporarily_no_data);
                return;
            }
            // The throwaway JSONObject only checks that the body is a JSON object; a JSON array or
            // plain text ends here with the no-data toast.
            try {
                new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(DoorListActivity.this, R.string.temporarily_no_data);
                return;
            }
            DataResult<OpenDoorBean> dataResult = new Gson().fromJson(result,
                    new TypeToken<DataResult<OpenDoorBean>>() {
                    }.getType());
            if (dataResult == null) {
                ToastUtil.show(DoorListActivity.this, R.string.temporarily_no_data);
                return;
            }
            // Only code 1 counts as success. Any other code shows the server's own message and
            // leaves the previous list on screen.
            if (dataResult.getCode() != 1) {
                ToastUtil.show(DoorListActivity.this, dataResult.getMessage());
                return;
            }
            dList.clear();
            dList.addAll(dataResult.getResult());
            openDoorAdapter.setData(dList);
            // The hint appears only for a successful but empty result; the refresh listener hides
            // it again before each new request.
            if (dList.size() == 0) {
                tvHint.setVisibility(View.VISIBLE);
            } else {
                tvHint.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_list);
        ButterKnife.bind(this);
        initView();
        addListener();
    }


    private void initView() {
        openDoorAdapter = new OpenDoorAdapter(this);
        openDoorAdapter.setData(dList);
        gvDoor.setAdapter(openDoorAdapter);
        // The user key comes from the stored user record, and Type is fixed to 3 for every request
        // from this screen.
        dMap.put("ukey", User.getUserFromDb().uid);
        dMap.put("Type", "3");
        startRequestTask("http://203.0.113.10:9906/api/get_EntranceGuard.ashx", dMap, doorCallback);
    }


    private void addListener() {
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tvHint.setVisibility(View.GONE);
                startRequestTask("http://203.0.113.10:9906/api/get_EntranceGuard.ashx", dMap, doorCallback);
            }
        });
        gvDoor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "邀请访客");
                // position indexes dList directly, which matches the grid because the adapter
                // holds the same list.
                bundle.putString("DEVICE_ID", dList.get(position).getDEVICE_ID());
                bundle.putString("DEVICEPSW", dList.get(position).getDEVICEPSW());
                goToWithData(VisitorActivity.class, bundle);
            }
        });

        gvDoor.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // enable stays true when the grid has no children, so an empty grid can still be
                // pulled to refresh.
                boolean enable = true;
                if (gvDoor != null && gvDoor.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = gvDoor.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = gvDoor.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                refresh.setEnabled(enable);
            }
        });
    }


}

/*
 * Shows the signed-in user's volunteer activities in a pull-to-refresh list. onViewCreated builds
 * the empty-list footer. initView then attaches the adapter, fills vMap and sends the first
 * request, and every swipe refresh resends the same map. Both requests finish in eventCallback. It
 * stops the spinner and dismisses loadingDialog, then checks for an error, a null body, invalid
 * JSON and the result code before replacing vList and handing it to the adapter. Item taps index
 * into vList by list position, so vList must hold the same rows the adapter shows.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.volunteer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.MyEventBean;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.adapter.MyEventAdapter;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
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

public class MyEventFragment extends BaseFragment {


    /**
     * Set by ButterKnife in onCreateView and released through unbinder in onDestroyView, so these
     * views are usable only between those two calls.
     */
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout swipeContainer;
    private MyEventAdapter myEventAdapter;
    /**
     * Footer shown under the list when a successful response has no rows.
     */
    private TextView tvEmpty;
    Unbinder unbinder;
    /**
     * Request parameters built once in initView and reused unchanged by every refresh.
     */
    private Map<String, String> vMap = new HashMap<>();
    /**
     * Rows from the last successful response; item clicks read from it by position.
     */
    private List<MyEventBean> vList = new ArrayList<>();

    /**
     * 创建View
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_star_list, container, false);
        unbinder = ButterKnife.bind(this,view);
        return view;
    }

    /**
     * 初始化数据
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before any request is sent, because the callback may add it as a footer.
        tvEmpty = Utils.getEmptyView(getActivity(),"暂无活动信息...");
        initView();
        addListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    private void initView() {
        myEventAdapter = new MyEventAdapter(getActivity());
        listView.setAdapter(myEventAdapter);
        myEventAdapter.notifyDataSetChanged();
        vMap.put("ukey", User.getUserFromDb().uid);
        vMap.put("owner","owner");
        // A fixed window from index 0 to 100, with no paging, so each request asks for the same
        // range.
        vMap.put("startindex", "0");
        vMap.put("endindex", "100");
        startRequestTask("http://203.0.113.10:9906/api/get_VolunteerActivities.ashx", vMap, eventCallback);
    }

    private void addListener() {
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared before reloading because the callback adds the footer again when the
                // list is still empty; without this removal, repeated empty refreshes would stack
                // copies.
                listView.removeFooterView(tvEmpty);
                startRequestTask("http://203.0.113.10:9906/api/get_VolunteerActivities.ashx", vMap, eventCallback);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The replacements run in sequence, so each pattern is applied to the text
                // produced by the ones before it; the result is sent to the detail screen as plain
                // text.
                String content = vList.get(position).getContent().replaceAll("lt;","<")
                        .replaceAll("gt;",">")
                        .replaceAll("<br>","\n")
                        .replaceAll("nbsp;"," ")
                        .replaceAll("&amp;","");

                Bundle bundle = new Bundle();
                bundle.putString("title", "活动详情");
                bundle.putString("bbsId", vList.get(position).getBbsid());
                bundle.putString("data", content);
                bundle.putString("endDate", vList.get(position).getEnddate());
                // Marks the detail screen as opened from the user's own activity list.
                bundle.putBoolean("isMine", true);
                goToWithData(EventDetailActivity.class, bundle);
            }
        });

    }


    private FutureCallback<String> eventCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // A null view means onDestroyView has already run, so the bound views must not be
            // touched.
            if (getView() == null) return;
            if (result!=null)
                Log.e("我的活动返回数据=====》",result);
            // Spinner and dialog are cleared before any outcome check, so error and empty paths
            // leave no loading indicator behind.
            if (swipeContainer.isRefreshing())
                swipeContainer.setRefreshing(false);
            loadingDialog.dismiss();
            listView.setVisibility(View.VISIBLE);
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                return;
            }

            if (result == null) {
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }

            // Parsed only to check the body; a non-JSON body shows the no-data toast instead of
            // reaching Gson.
            try {
                new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }

            DataResult<MyEventBean> dataResult = new Gson().fromJson(result, new TypeToken<DataResult<MyEventBean>>() {
            }.getType());
            if (dataResult == null) {
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }

            // Only code 1 counts as success; any other code shows the server's message and keeps
            // the previous rows.
            if (dataResult.getCode() != 1) {
                ToastUtil.show(getActivity(), dataResult.getMessage());
                return;
            }
            // Clear and then add replaces the rows, so a refresh does not append duplicates.
            vList.clear();
            vList.addAll(dataResult.getResult());
            myEventAdapter.setData(vList);
            if (vList.size() == 0) {
                // Added as non-selectable, so tapping the empty message does not fire the item
                // click listener.
                listView.addFooterView(tvEmpty, null, false);
            } else {
                listView.removeFooterView(tvEmpty);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}

/*
 * Shows the user's entrance-guard doors in a grid and opens one when it is tapped. onCreateView
 * binds the views. onViewCreated sets up the toolbar, attaches the adapter to the shared doorList
 * and sends the first list request. onActivityCreated then attaches the refresh, click and scroll
 * listeners. The list request is sent at start and on pull-to-refresh, and its reply goes through
 * doorCallback, which refills doorList in place; a tap builds an open request from the tapped
 * entry, and openCallback handles its reply.
 */
package com.android.tlkj.longquan.ui.module.opendoor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.OpenDoorBean;
import com.android.tlkj.longquan.data.model.OpenResult;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.adapter.OpenDoorAdapter;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.yanzhenjie.sofia.StatusView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenDoorFragment extends BaseFragment {

    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.gv_door)
    GridView gvDoor;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    Unbinder unbinder;

    private OpenDoorAdapter openDoorAdapter;
    /**
     * True when the arguments carry isActivity=true, in which case the toolbar and status view are
     * hidden; it stays false when there are no arguments.
     */
    private boolean isActivity;

    /**
     * Parameters for the door-list request; ukey is put once in initView and the same map is
     * reused on every refresh.
     */
    private Map<String, String> doorParams = new HashMap<>();
    /**
     * Single list instance shared by the adapter and the click listener; doorCallback clears and
     * refills it rather than replacing it, so positions in onItemClick match what the grid shows.
     */
    private List<OpenDoorBean> doorList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_door, container, false);
        // Keeps the Unbinder so onDestroyView can release these bindings.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle(view);
        initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addListener();
    }

    private void initTitle(View view) {
        Toolbar mToolbar = view.findViewById(R.id.bar);
        // The back button is hidden in every case; only isActivity decides whether the whole
        // toolbar shows.
        mToolbar.findViewById(R.id.backkk).setVisibility(View.GONE);
        TextView tvTitle = mToolbar.findViewById(R.id.titleText);
        TextView tvSubTitle = mToolbar.findViewById(R.id.subTitle);
        StatusView statusView = view.findViewById(R.id.status);
        tvTitle.setText("开门");
        // The subtitle is set from the stored user's xmmc only when a user is stored.
        if (User.getUserFromDb() != null) {
            tvSubTitle.setText(User.getUserFromDb().xmmc);
        }
        if (getArguments() != null) {
            isActivity = getArguments().getBoolean("isActivity", false);
        }
        if (isActivity) {
            mToolbar.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        openDoorAdapter = new OpenDoorAdapter(getActivity());
        openDoorAdapter.setData(doorList);
        gvDoor.setAdapter(openDoorAdapter);

        // Precondition: a user must be stored, because uid is read from it directly.
        doorParams.put("ukey", User.getUserFromDb().uid);
        startRequestTask("http://203.0.113.10:9906/api/get_EntranceGuard.ashx", doorParams, doorCallback);
    }

    private void addListener() {
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the empty hint while reloading; doorCallback shows it again if the new
                // list turns out empty.
                tvHint.setVisibility(View.GONE);
                startRequestTask("http://203.0.113.10:9906/api/get_EntranceGuard.ashx", doorParams, doorCallback);
            }
        });

        gvDoor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type, turned into a string, selects which device fields are sent: for type 1
                // or 2 the entry's IMEI goes as devNum, for type 3 DEVICE_ID and DEVICEPSW are
                // sent, and any other type sends only ukey and Type. For example, an entry of type
                // 3 yields a map of ukey, Type=3, DEVICE_ID and DEVICEPSW.
                String type = String.valueOf(doorList.get(position).getType());
                Map<String, String> map = new HashMap<>();
                map.put("ukey", User.getUserFromDb().uid);
                map.put("Type", type);
                if(type.equals("1") || type.equals("2")) {
                    map.put("devNum", doorList.get(position).getIMEI());
                } else if(type.equals("3")) {
                    map.put("DEVICE_ID", doorList.get(position).getDEVICE_ID());
                    map.put("DEVICEPSW", doorList.get(position).getDEVICEPSW());
                }
                startRequestTask("http://203.0.113.10:9906/api/post_OpenDoor.ashx", map, openCallback);
            }
        });

        gvDoor.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when the grid is at its very top, so a downward
                // drag while scrolled moves the grid instead. For example, first visible position
                // 0 with child top 0 enables it, while the same item at top -12 after a small
                // scroll disables it; with no children the layout stays disabled.
                boolean enable = false;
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

    private FutureCallback<String> doorCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // Returns early when the view is gone, since the reply can arrive after onDestroyView,
            // when the bound views are no longer usable.
            if (getView() == null) return;
            // Stops the spinner when this reply follows a pull-to-refresh.
            if (refresh.isRefreshing()) refresh.setRefreshing(false);
            loadingDialog.dismiss();
            if(e != null) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                return;
            }
            if(result == null) {
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }
            // Parses once only to reject text that is not a JSON object before Gson sees it; the
            // parsed object itself is not used.
            try {
                JSONObject object = new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }

            DataResult<OpenDoorBean> dataResult = new Gson().fromJson(result, new TypeToken<DataResult<OpenDoorBean>>(){}.getType());
            if(dataResult == null) {
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }
            // Any code other than 1 shows the server's message and leaves the current list
            // unchanged.
            if(dataResult.getCode() != 1) {
                ToastUtil.show(getActivity(), dataResult.getMessage());
                return;
            }
            // Refills the shared list in place and hands it to the adapter again, then shows the
            // hint only when the list is empty.
            doorList.clear();
            doorList.addAll(dataResult.getResult());
            openDoorAdapter.setData(doorList);
            if(doorList.size() == 0) {
                tvHint.setVisibility(View.VISIBLE);
            } else {
                tvHint.setVisibility(View.GONE);
            }
        }
    };

    private FutureCallback<String> openCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (getView() == null) return;
            // Logs the raw reply before any checks, even when an error is also present.
            if (result != null) Log.e("开门结果===》", result);
            loadingDialog.dismiss();
            if(e != null) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                return;
            }
            if(result == null) {
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }
            try {
                JSONObject object = new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }

            // Unlike the list reply, no code is checked here: the reply's msg is shown in an alert
            // whatever the outcome.
            OpenResult openResult = new Gson().fromJson(result, new TypeToken<OpenResult>(){}.getType());
            if(openResult == null) {
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }

            Utils.showAlert(getActivity(), openResult.getMsg());
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }
}

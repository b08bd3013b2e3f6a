/*
 * Lists culture study boards for the current user and opens a board's video list when a row is
 * tapped. initView binds the adapter to tList and sends the first request, and pull-to-refresh
 * repeats it with the same parameters. typeCallback parses each reply with Gson, replaces the
 * contents of tList, and shows an empty-hint footer when no boards come back. The adapter and the
 * click handler read the same list object, so rows and clicks stay in step.
 */
package com.android.tlkj.longquan.ui.module.homepage.culture;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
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
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.data.model.VideoTypeBean;
import com.android.tlkj.longquan.ui.adapter.CultureListAdapter;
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

public class StudyCultureFragment extends BaseFragment {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.lv_video)
    ListView lvVideo;
    Unbinder unbinder;
    private TextView tvEmpty;
    private CultureListAdapter cultureListAdapter;
    /**
     * Request parameters, filled once with the user's ukey in initView and reused by every
     * refresh.
     */
    private Map<String, String> tMap = new HashMap<>();
    /**
     * Shared with the adapter and the click handler. Replies clear and refill it rather than
     * replacing the object.
     */
    private List<VideoTypeBean> tList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_study_culture, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setVisibility(View.GONE);
        // The empty-hint view is built once here. The callback and the refresh handler then add or
        // remove it as a list footer.
        tvEmpty = Utils.getEmptyView(getActivity(), "暂无本类信息...");
        initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onViewCreated has already sent the first request.
        addListener();
    }

    private void initView() {
        cultureListAdapter = new CultureListAdapter(getActivity());
        cultureListAdapter.setData(tList);
        lvVideo.setAdapter(cultureListAdapter);
        tMap.put("ukey", User.getUserFromDb().uid);
        startRequestTask("http://203.0.113.10:9906/api/get_StudyBordList.ashx", tMap, typeCallback);
    }

    private void addListener() {
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The footer is removed before reloading, so a non-empty reply starts from a list
                // without it. An empty reply adds it back.
                lvVideo.removeFooterView(tvEmpty);
                startRequestTask("http://203.0.113.10:9906/api/get_StudyBordList.ashx", tMap, typeCallback);
            }
        });

        lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the empty-hint footer has no list item behind it
                if (position >= tList.size()) return;
                Bundle bundle = new Bundle();
                bundle.putString("title", "传统文化学习");
                // The board id and photo of the tapped row in tList are passed to
                // VideoListActivity as the "bordId" and "image" extras.
                bundle.putString("bordId", tList.get(position).getBordid());
                bundle.putString("image", tList.get(position).getPhoto());
                goToWithData(VideoListActivity.class, bundle);
            }
        });
    }

    private FutureCallback<String> typeCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // A reply that arrives after onDestroyView finds no view and is dropped before any
            // bound view is touched.
            if (getView() == null) return;
            if (result != null)
                Log.e("分类列表数据=====》", result);
            // Both the refresh spinner and loadingDialog are stopped before the reply is checked,
            // so every outcome below leaves them closed.
            if (refresh.isRefreshing())
                refresh.setRefreshing(false);
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                return;
            } else if (result == null) {
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            } else {
                try {
                    // The parsed object is discarded. This only checks that the text is a JSON
                    // object, so malformed text gets the no-data toast instead of reaching Gson.
                    new JSONObject(result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                    return;
                }
                Gson gson = new Gson();
                DataResult<VideoTypeBean> dataResult =
                        gson.fromJson(result, new TypeToken<DataResult<VideoTypeBean>>() {
                        }.getType());
                if (dataResult == null) {
                    ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                    return;
                }
                // A code other than 1 shows the server's own message rather than a fixed string.
                if (dataResult.getCode() != 1) {
                    ToastUtil.show(getActivity(), dataResult.getMessage());
                    return;
                }
                // Clearing and refilling in place keeps the adapter and the click handler on the
                // same list.
                tList.clear();
                tList.addAll(dataResult.getResult());
                cultureListAdapter.setData(tList);
                // With zero boards the empty hint is added as a footer. Otherwise it is removed,
                // which does nothing if it was not there.
                if (tList.size() == 0) {
                    lvVideo.addFooterView(tvEmpty);
                } else {
                    lvVideo.removeFooterView(tvEmpty);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }
}

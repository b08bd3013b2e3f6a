/*
 * Shows the current user's question-and-answer list and opens a separate screen for asking a new
 * question. Each onResume creates a fresh adapter over rList and requests the list, and
 * pull-to-refresh repeats the same request with the same rMap. replyCallback replaces the contents
 * of rList with the response and shows an empty-state footer when the list is empty. The footer
 * view is created in onViewCreated and the refresh listener is registered in onActivityCreated,
 * both before onResume, so both exist when the first response arrives.
 */
package com.android.tlkj.longquan.ui.module.homepage.medical;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.ReplyBean;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.adapter.OnlineReplyAdapter;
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

/**
 * 问题回复
 */
public class OnlineReplyFragment extends BaseFragment {
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.lv_reply)
    ListView lvReply;
    /**
     * Kept from onCreateView so the bindings can be released in onDestroyView.
     */
    Unbinder unbinder;
    private OnlineReplyAdapter onlineReplyAdapter;
    private TextView tvEmpty;

    private Map<String, String> rMap = new HashMap<>();

    private List<ReplyBean> rList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_online_reply, container, false);
        unbinder = ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built once per view and reused as the list footer, so add and remove calls always act on
        // the same object.
        tvEmpty = Utils.getEmptyView(getActivity(), "暂无本类信息...");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back from the ask-question screen reloads the
        // list.
        initView();
    }

    private void initView() {
        onlineReplyAdapter = new OnlineReplyAdapter(getActivity());
        onlineReplyAdapter.setData(rList);
        lvReply.setAdapter(onlineReplyAdapter);

        // ukey is the current user's uid; rMap holds only this key and is reused for refreshes.
        rMap.put("ukey", User.getUserFromDb().uid);
        startRequestTask("http://203.0.113.10:9906/api/get_QAOnline.ashx", rMap, replyCallback);
    }

    private void addListener() {
        refresh.setOnRefreshListener(() -> {
            // The footer is removed before reloading; the callback adds it back only if the new
            // list is empty.
            lvReply.removeFooterView(tvEmpty);
            startRequestTask("http://203.0.113.10:9906/api/get_QAOnline.ashx", rMap, replyCallback);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.btn_question)
    public void onViewClicked() {
        // 我要提问
        Bundle bundle = new Bundle();
        bundle.putString("title", "我要提问");
        goToWithData(AskQuestionActivity.class, bundle);
    }

    private FutureCallback<String> replyCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // A response can arrive after onDestroyView has unbound refresh and lvReply, so the
            // callback returns early once there is no view.
            if (getView() == null) return;
            if (result != null) {
                Log.e("问题列表返回数据=====》", result);
            }

            // The refresh spinner is stopped before any check, so it ends on every outcome,
            // including errors.
            if (refresh.isRefreshing()) {
                refresh.setRefreshing(false);
            }

            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                return;
            }

            if (result == null) {
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }
            try {
                new JSONObject(result);
            } catch (JSONException ex) {
                ex.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }
            DataResult<ReplyBean> dataResult =
                new Gson().fromJson(result, new TypeToken<DataResult<ReplyBean>>() {}.getType());
            if (dataResult == null) {
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }

            if (dataResult.getCode() != 1) {
                ToastUtil.show(getActivity(), dataResult.getMessage());
                return;
            }

            // Clearing first makes a refresh replace the old entries instead of adding to them.
            rList.clear();
            rList.addAll(dataResult.getResult());
            onlineReplyAdapter.setData(rList);
            if (rList.size() == 0) {
                // Removing before adding keeps at most one copy of the footer when several empty
                // responses arrive in a row.
                lvReply.removeFooterView(tvEmpty);
                lvReply.addFooterView(tvEmpty);
            } else {
                lvReply.removeFooterView(tvEmpty);
            }
        }
    };
}

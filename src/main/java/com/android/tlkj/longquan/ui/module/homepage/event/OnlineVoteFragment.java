/*
 * Shows the active votes for the current user. Each onResume builds a new adapter over vList and
 * requests the list, and a swipe refresh repeats the request. voteCallback checks the reply,
 * replaces vList's contents and toggles an empty-state footer. Tapping a row opens
 * VoteDetailActivity with that row's VoteBean. vMap holds the request parameters shared by both
 * requests.
 */
package com.android.tlkj.longquan.ui.module.homepage.event;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.DataResult;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.data.model.VoteBean;
import com.android.tlkj.longquan.ui.adapter.VoteListAdapter;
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
 * 本类概述：【群众集体投票】
 */
public class OnlineVoteFragment extends BaseFragment {
  @BindView(R.id.list_view)
  ListView listView;
  @BindView(R.id.swipe_container)
  SwipeRefreshLayout swipeContainer;
  @BindView(R.id.loading)
  LinearLayout loading;

  /**
   * Released in onDestroyView, so the bound views are not used after that.
   */
  Unbinder unbinder;
  /**
   * Created in onViewCreated and used only as a list footer when the result is empty.
   */
  private TextView tvEmpty;
  /**
   * The same parameter map is reused for every request; only "ukey" is put into it.
   */
  private Map<String, String> vMap = new HashMap<>();
  /**
   * Shared by the adapter and the click handler, so a row's position indexes straight into this
   * list.
   */
  private List<VoteBean> vList = new ArrayList<>();
  private VoteListAdapter voteListAdapter;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_star_list, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    tvEmpty = Utils.getEmptyView(getActivity(), "暂无本类信息...");
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    addListener();
  }

  /**
   * Runs on every resume, so returning to this tab always reloads the list.
   */
  @Override
  public void onResume() {
    super.onResume();

    initView();
  }

  private void initView() {
    // A new adapter is created each time and starts with whatever vList already holds until the
    // reply arrives.
    voteListAdapter = new VoteListAdapter(getActivity());
    voteListAdapter.setData(vList);
    listView.setVisibility(View.VISIBLE);
    listView.setAdapter(voteListAdapter);

    // Re-putting "ukey" overwrites the previous value, so the map never grows.
    vMap.put("ukey", User.getUserFromDb().uid);
    startRequestTask("http://203.0.113.10:9906/api/get_ActiveVoting.ashx", vMap, voteCallback);
  }

  private void addListener() {
    swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Removes the empty footer first, so a stale "no data" row is not shown while refreshing.
        listView.removeFooterView(tvEmpty);
        startRequestTask("http://203.0.113.10:9906/api/get_ActiveVoting.ashx", vMap, voteCallback);
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle b = new Bundle();
        b.putString("title", "投票详情");
        b.putSerializable("VoteBean", vList.get(position));
        goToWithData(VoteDetailActivity.class, b);
      }
    });
  }

  /**
   * Order matters here. It returns if the view is gone, then stops the refresh spinner and loading
   * dialog. After that it toasts and returns on an exception, a null body, text that is not a JSON
   * object, a null parse or a code other than 1. Only a valid reply changes vList.
   */
  private FutureCallback<String> voteCallback = new FutureCallback<String>() {
    @Override
    public void onCompleted(Exception e, String result) {
      // The reply may arrive after onDestroyView; touching unbound views then would fail.
      if (getView() == null) return;
      if (result != null) {
        Log.e("获取投票列表结果===》", result);
      }
      if (swipeContainer.isRefreshing()) {
        swipeContainer.setRefreshing(false);
      }
      // loadingDialog is inherited and is dismissed on every path, including failures.
      loadingDialog.dismiss();
      if (e != null) {
        e.printStackTrace();
        ToastUtil.show(getActivity(),
            R.string.failed_to_get_the_data);
        return;
      }
      if (result == null) {
        ToastUtil.show(getActivity(),
            R.string.temporarily_no_data);
        return;
      }
      try {
        // Parsing here only checks that the text is a JSON object before Gson reads it.
        JSONObject json = new JSONObject(result);
      } catch (JSONException e1) {
        e1.printStackTrace();
        ToastUtil.show(getActivity(),
            R.string.temporarily_no_data);
        return;
      }

      java.lang.reflect.Type type = new TypeToken<DataResult<VoteBean>>() {
      }.getType();

      DataResult<VoteBean> dataResult = new Gson().fromJson(result, type);
      if (dataResult == null) {
        ToastUtil.show(getActivity(),
            R.string.temporarily_no_data);
        return;
      }

      // Any code other than 1 shows the server's message and leaves the current list unchanged.
      if (dataResult.getCode() != 1) {
        ToastUtil.show(getActivity(),
            dataResult.getMessage());
        return;
      }
      // The contents are replaced in place, so the adapter and the click handler keep sharing one
      // list object.
      vList.clear();
      vList.addAll(dataResult.getResult());
      voteListAdapter.setData(vList);

      if (vList.size() == 0) {
        // Removing before adding keeps at most one empty footer, however many empty replies
        // arrive.
        listView.removeFooterView(tvEmpty);
        listView.addFooterView(tvEmpty);
      } else {
        listView.removeFooterView(tvEmpty);
      }
    }
  };

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unbinds the ButterKnife views when the view is torn down.
    unbinder.unbind();
  }
}

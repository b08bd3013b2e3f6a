/*
 * Lists the current user's praise posts. On creation and on each pull-to-refresh it requests
 * get_linqbbs with the same fixed parameter map, and dataCallback turns the reply into
 * linLiItemList, which LinLiListAdapter renders. The callback keeps only items whose publisher
 * yzzh equals the stored user's uid, so only the user's own posts from the requested window
 * appear. Tapping a row opens LinqDetailActivity with that item and an isPraise flag.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.praise;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.LinLiItem;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.ui.module.homepage.neighbor.LinqDetailActivity;
import com.android.tlkj.longquan.util.GsonUtils;
import com.android.tlkj.longquan.util.LogUtil;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈历史
 */
public class PraiseHistoryActivity extends ToolbarActivity {

    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    private LinLiListAdapter linLiListAdapter;
    /**
     * Request parameters are built once in initView and reused unchanged by every refresh.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Backing list for the adapter; only dataCallback replaces its contents, and the adapter is
     * notified afterwards.
     */
    private List<LinLiItem> linLiItemList = new ArrayList<>();
    private FutureCallback<String> dataCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // The raw reply is logged before any checks.
            if (result != null) {
                LogUtil.e("表扬记录列表数据=====》", result);
            }
            // The refresh spinner and the loading dialog are cleared first so every outcome below,
            // errors included, leaves the screen idle.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(PraiseHistoryActivity.this, R.string.failed_to_get_the_data);
                return;
            }
            if (result == null) {
                ToastUtil.show(PraiseHistoryActivity.this, R.string.temporarily_no_data);
                return;
            }

            // Parsing here only tests that the reply is JSON. Non-JSON shows the no-data toast and
            // stops before Gson runs.
            try {
                JSONObject jsonObject = new JSONObject(result);

            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(PraiseHistoryActivity.this, R.string.temporarily_no_data);
                return;
            }

            LinLiItem.LinLiItemResult linLiItemResult = GsonUtils.fromJson(result, LinLiItem.LinLiItemResult.class);

            // A null Gson result ends the callback quietly, leaving the current list and hint as
            // they were.
            if (linLiItemResult != null) {
                if (linLiItemResult.isValid()) {
                    // The list is cleared only on a valid reply, so failures keep the previously
                    // shown rows.
                    linLiItemList.clear();
                    for (int i = 0; i < linLiItemResult.list.size(); i++) {
                        // Items with no publishermodel, or no yzzh, are skipped. This guarantees
                        // the adapter can read publishermodel on every row.
                        if (linLiItemResult.list.get(i).publishermodel != null) {
                            if (linLiItemResult.list.get(i).publishermodel.yzzh != null && linLiItemResult.list.get(i).publishermodel.yzzh.equals(User.getUserFromDb().uid)) {
                                linLiItemList.add(linLiItemResult.list.get(i));
                            }
                        }

                    }
                    linLiListAdapter.notifyDataSetChanged();
                    // The hint hidden by onRefresh reappears only when filtering leaves no rows.
                    if (linLiItemList.size() == 0) {
                        tvHint.setVisibility(View.VISIBLE);
                    } else {
                        tvHint.setVisibility(View.GONE);
                    }

                } else {
                    ToastUtil.show(PraiseHistoryActivity.this, linLiItemResult.message);
                    return;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_history);
        // Binding must come before initView, which uses listview.
        ButterKnife.bind(this);
        initView();
        addListener();
    }


    private void initView() {
        linLiListAdapter = new LinLiListAdapter();
        listview.setAdapter(linLiListAdapter);
        map.put("ukey", User.getUserFromDb().uid);
        map.put("xmid", PreferenceManager.getXMID(this));
        // The window is always indexes 0 to 100, so a refresh re-fetches the same range.
        map.put("startindex", "0");
        map.put("endindex", "100");
        map.put("bordid", "2015d357-c7ce-4804-81a1-12967b4147b8");
        // The first load; later loads come only from pull-to-refresh.
        startRequestTask("http://203.0.113.10:9906/api/get_linqbbs.ashx", map, dataCallback);
    }

    private void addListener() {
        // 下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The hint is hidden while loading; dataCallback shows it again if the list is
                // still empty.
                tvHint.setVisibility(View.GONE);
                startRequestTask("http://203.0.113.10:9906/api/get_linqbbs.ashx", map, dataCallback);
            }
        });

    }

    private class LinLiListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return linLiItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return linLiItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since the items carry no id used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows keep their ViewHolder in the view tag, so the child lookups happen
            // once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(PraiseHistoryActivity.this).inflate(R.layout.item_linlilist, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final LinLiItem linLiItem = linLiItemList.get(position);
            // The avatar URL is the server base plus publishermodel.photo; publishermodel is
            // non-null because of the filter in dataCallback.
            Utils.setImage(PraiseHistoryActivity.this, "http://203.0.113.10:9906/" + linLiItem.publishermodel.photo, viewHolder.imageview);
            try {
                // Shows the first character of yzxm followed by sex. An empty or null yzxm throws,
                // the exception is caught, and name1 keeps the text it already had.
                viewHolder.name1.setText(linLiItem.publishermodel.yzxm.substring(0, 1) + linLiItem.publishermodel.sex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.content.setText(linLiItem.summary);
            viewHolder.type.setVisibility(View.INVISIBLE);
            // A pic equal to the bare server base, with no file part, is treated like an empty one
            // and hides the photo.
            if (TextUtils.isEmpty(linLiItem.pic) || linLiItem.pic.equals("http://203.0.113.10:9906/")) {
                viewHolder.photo.setVisibility(View.GONE);
            } else {
                viewHolder.photo.setVisibility(View.VISIBLE);
                Utils.setImage(PraiseHistoryActivity.this, linLiItem.pic, viewHolder.photo);
            }
            viewHolder.time.setText(Utils.formatDisplayTime(linLiItem.pubdt_str, "yyyy-MM-dd HH:mm:ss"));
            viewHolder.ll.setVisibility(View.GONE);
            viewHolder.yihuifu.setVisibility(View.GONE);
            // The listener captures this row's item, so a recycled view opens the item it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "记录详情");
                    bundle.putBoolean("isPraise", true);
                    bundle.putSerializable("item", linLiItem);
                    goToWithData(LinqDetailActivity.class, bundle);
                }
            });
            return convertView;

        }

        class ViewHolder {


            private TextView yihuifu;
            private ImageView imageview;
            private TextView name1;
            private TextView content;
            private ImageView photo;
            private TextView time;
            private TextView type;
            private TextView name2;
            private TextView textcontent;
            private View ll;

            public ViewHolder(View convertView) {
                imageview = (ImageView) convertView.findViewById(R.id.imageview);
                name1 = (TextView) convertView.findViewById(R.id.name1);
                yihuifu = (TextView) convertView.findViewById(R.id.yihuifu);
                content = (TextView) convertView.findViewById(R.id.content);
                photo = (ImageView) convertView.findViewById(R.id.photo);
                time = (TextView) convertView.findViewById(R.id.time);
                type = (TextView) convertView.findViewById(R.id.type);
                name2 = (TextView) convertView.findViewById(R.id.name2);
                textcontent = (TextView) convertView.findViewById(R.id.textcontent);
                ll = convertView.findViewById(R.id.ll);
            }
        }
    }

}

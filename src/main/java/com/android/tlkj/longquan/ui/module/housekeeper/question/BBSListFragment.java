/*
 * Loads one batch of questions into a swipe-to-refresh list and opens a detail screen when a row
 * is tapped. fillDataFromNet runs on first creation, on each pull-to-refresh, and when BBSFragment
 * calls it after a new post. It sends the "rec" value from this fragment's arguments, so the
 * fragment must be created with a Bundle. Each valid response replaces the adapter with a new
 * BBSListAdapter over the parsed list, and the hint text is visible only when that list is empty.
 * Bbs is the row model: Gson parses it from the response, and it travels to BBSItemActivity as a
 * Serializable.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.question;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.HandyResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.BaseModel;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.adapter.SimpleRecyclerAdapter;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.android.tlkj.longquan.util.CircleTransformation;
import com.android.tlkj.longquan.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class BBSListFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    /**
     * Loading indicator shown before the first request; both response handlers hide it.
     */
    private View progressContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Empty-list hint: hidden at the start of every request and shown again only for a valid empty
     * result.
     */
    private TextView tvHint;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bbs_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressContainer = getView().findViewById(R.id.progress_container);
        tvHint = (TextView) getView().findViewById(R.id.tv_hint);
        // Shown only here, on first creation; later refreshes rely on the swipe spinner instead.
        progressContainer.setVisibility(View.VISIBLE);
        initSwipeRefreshLayout();
        initView();
        // Runs after initSwipeRefreshLayout and initView because both response handlers use
        // swipeRefreshLayout and mRecyclerView.
        fillDataFromNet();

    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fillDataFromNet();
            }
        });
    }

    private void initView() {
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Asks for indexes 0 through 100, sent as strings, for the stored user's uid, the xmid from
     * preferences and this tab's rec value. getArguments() must not be null; that holds for
     * fragments built by BBSFragment.createFragment.
     */
    public void fillDataFromNet() {
        tvHint.setVisibility(View.GONE);
        Bundle bundlerec = getArguments();
        String rec = bundlerec.getString("rec");
        RequestParams requestParams = new RequestParams();
        requestParams.put("ukey",User.getUserFromDb().uid);
        requestParams.put("xmid",PreferenceManager.getXMID(getActivity()));
        requestParams.put("startindex","0");
        requestParams.put("endindex","100");
        requestParams.put("rec",rec);
        AsyncHttpHelper.post("api/get_qasklist.ashx", requestParams, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                // Stops the spinner when the request came from a swipe; on the first load it is
                // not refreshing, so the call is skipped.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                progressContainer.setVisibility(View.GONE);
                Log.e("有问必答列表===》",responseString);
                Bbs.BbsResult bbsResult = GsonUtils.fromJson(responseString, Bbs.BbsResult.class);
                // A body that does not parse changes nothing else on screen.
                if(bbsResult != null) {
                    // When isValid() is false, only the server message is toasted and any list
                    // already shown stays as it was.
                    if (!bbsResult.isValid()) {
                        Toast.makeText(getActivity(), bbsResult.message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (mRecyclerView.getAdapter() == null) {
                        if (progressContainer.getVisibility() == View.VISIBLE) {
                            progressContainer.setVisibility(View.GONE);
                        }
                    }
                    // A new adapter on every valid response rebuilds the whole list rather than
                    // merging: a refresh that returns 3 rows replaces a previous 10.
                    mRecyclerView.setAdapter(new BBSListAdapter(getActivity(), bbsResult.list));
                    if (bbsResult.list.size() == 0) {
                        tvHint.setVisibility(View.VISIBLE);
                    } else {
                        tvHint.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onResponseFailure(String responseString) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (mRecyclerView.getAdapter() == null) {
                    if (progressContainer.getVisibility() == View.VISIBLE) {
                        progressContainer.setVisibility(View.GONE);
                    }
                }
                Toast.makeText(getActivity(), "请检查网络连接...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds Bbs rows to item_bbs views; mInflater and mList come from SimpleRecyclerAdapter.
     */
    private class BBSListAdapter extends SimpleRecyclerAdapter {

        public BBSListAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_bbs, parent, false);
            BBSListViewHolder viewHolder = new BBSListViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BBSListViewHolder viewHolder = (BBSListViewHolder) holder;
            final Bbs bbs = (Bbs) mList.get(position);
            viewHolder.name.setText(bbs.publisher);
            // The time line shows opt above pubdt_str, separated by a newline.
            viewHolder.time.setText(bbs.opt+"\n"+bbs.pubdt_str);
            viewHolder.content.setText(bbs.content);
            // The badge is set in both branches because holders are recycled; setting only VISIBLE
            // would leave it showing on a reused row for an unanswered question.
            if(bbs.isanswer){
                viewHolder.yihuifu.setVisibility(View.VISIBLE);
            }else {
                viewHolder.yihuifu.setVisibility(View.GONE);
            }
            // The listener captures this row's final Bbs and sends it under "bbsitem", the key
            // BBSItemActivity reads, with the detail title under "title".
            viewHolder.onclickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "问答详情");
                    bundle.putSerializable("bbsitem",bbs);
                    goToWithData(BBSItemActivity.class,bundle);
                }
            });
            // Uses the same circular avatar load as the detail screen, so the list and detail
            // images match.
            Picasso.with(getActivity()).load("http://203.0.113.10:9906/" + bbs.publiserphoto).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher)
                    .resize(getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size),
                            getResources().getDimensionPixelSize(R.dimen.global_menu_avatar_size))
                    .centerCrop().transform(new CircleTransformation()).into(viewHolder.avatar);
        }
    }

    private class BBSListViewHolder extends RecyclerView.ViewHolder {
        LinearLayout onclickLayout;
        TextView name;
        TextView time;
        TextView content;
        TextView yihuifu;
        ImageView avatar;


        public BBSListViewHolder(View itemView) {
            super(itemView);
            onclickLayout = (LinearLayout) itemView.findViewById(R.id.bbs_list_item);
            name = (TextView) itemView.findViewById(R.id.name);
            content = (TextView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(R.id.time);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            yihuifu = (TextView) itemView.findViewById(R.id.yihuifu);
        }
    }

    /**
     * Field names match the server's JSON keys for Gson. The object is also serialized into the
     * detail Intent, so any field added here must be Serializable as well.
     */
    public class Bbs implements Serializable {
        public String aid;
        public String opt2;
        public String optint;
        public String publiserphoto;
        public String publisher;
        public String opt;
        public String content;
        public String pubdt_str;
        public String answer;
        public boolean isanswer;
        public String ansperson;
        public String ansdt_str;
        public String title;
        public int recommand;
        public String mark;


        /**
         * Response wrapper: BaseModel supplies message and isValid(), and the JSON "result" array
         * maps to list.
         */
        public class BbsResult extends BaseModel {
            @SerializedName("result")
            public List<Bbs> list;
        }
    }
}

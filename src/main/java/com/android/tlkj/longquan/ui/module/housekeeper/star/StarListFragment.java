/*
 * Lists service stars fetched from the server for the "status" given in the fragment arguments,
 * with pull-to-refresh and a voting button on status 0 lists. onViewCreated reads the status and
 * finds the views, then onActivityCreated wires the refresh listener and starts the first
 * fillDataFromNet request. That request hides the list while loading and applies the parsed result
 * 1.5 seconds after a successful response, binding it through StarAdapter. A vote button calls
 * startVote, and a successful vote reloads the list through fillDataFromNet so the new count is
 * shown.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.star;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.Star;
import com.android.tlkj.longquan.data.model.Stars;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.adapter.BaseListAdapter;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StarListFragment extends BaseFragment {
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mLoadingView;
    /**
     * Footer message shown under an empty list. It is created once per view and removed before
     * being added again, so it is attached at most once.
     */
    TextView textView;
    /**
     * Sent as a request parameter to select which list the server returns. StarAdapter also uses
     * it: 0 shows the vote button, anything else shows the count as a badge.
     */
    private int status = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated layout must contain swipe_container, loading and list_view, which
        // onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_star_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textView = new TextView(getActivity());
        textView.setText("暂无评选活动...");
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        // 200 px top padding pushes the empty-list message down into the list area.
        textView.setPadding(0, 200, 0, 0);

        // Requires arguments with a "status" entry; ServiceStarActivity's createFragment always
        // sets one for positions 0 and 1.
        status = getArguments().getInt("status");
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mLoadingView = view.findViewById(R.id.loading);

        mListView = (ListView) view.findViewById(R.id.list_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here rather than in onViewCreated, which runs earlier, so mSwipeRefreshLayout
        // is already assigned.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fillDataFromNet();
            }
        });
        fillDataFromNet();

    }

    /**
     * 获取服务明星列表.
     */
    public void fillDataFromNet() {
        // With no stored user, no request is sent and the list and loading views keep their
        // current visibility.
        if (User.getUserFromDb() == null)
            return;
        RequestParams requestParams = new RequestParams();
        // A single fixed window from index 1 to 100 is requested, and no further pages are ever
        // fetched.
        requestParams.put("startindex", "1");
        requestParams.put("endindex", "100");
        requestParams.put("xmid", PreferenceManager.getXMID(getActivity()));
        requestParams.put("seasonid", 0);
        requestParams.put("status", status);
        requestParams.put("ukey", User.getUserFromDb().uid);
        AsyncHttpHelper.post("api/get_service-star.ashx", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);

                }
                // The failure path undoes onStart by showing the list and hiding the loading view,
                // even though no new data arrived.
                mListView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                // An empty body stops the spinner and restores the list but leaves the previous
                // adapter in place.
                if (TextUtils.isEmpty(responseString)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mListView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    return;
                }
                Log.d("StarFragment", "onSuccess" + responseString);
                // The parsed result is applied 1500 ms later, so the spinner and loading view stay
                // visible for that extra time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        mListView.setVisibility(View.VISIBLE);
                        mLoadingView.setVisibility(View.GONE);
                        ArrayList<Star> stars = Stars.fromJson(responseString);
                        // For a null or empty result the footer message is added and a new adapter
                        // replaces the old one, clearing any rows from an earlier load.
                        if (stars == null || stars.size() == 0) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "暂无数据...", Toast.LENGTH_SHORT).show();
                                // Removing before adding keeps repeated empty loads from stacking
                                // several copies of the footer.
                                mListView.removeFooterView(textView);
                                mListView.addFooterView(textView);
                                StarAdapter adapter = new StarAdapter(getActivity(), stars);
                                mListView.setAdapter(adapter);
                            }
                            return;
                        }
                        // A non-empty result removes the footer left by an earlier empty load.
                        mListView.removeFooterView(textView);
                        Log.d("StarFragment", "stars.size=" + stars.size());
                        // The delayed runnable can run after the fragment has detached, so the
                        // adapter is created only while an activity is still attached.
                        if (getActivity() != null) {
                            StarAdapter adapter = new StarAdapter(getActivity(), stars);
                            mListView.setAdapter(adapter);
                        }
                    }
                }, 1500);
            }

            @Override
            public void onStart() {
                // Hides the list and shows the loading view until a failure or success path
                // reverses it.
                mListView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Binds Star items to item_service_star rows with a cached Holder. mInflater and mContext come
     * from BaseListAdapter.
     */
    private class StarAdapter extends BaseListAdapter {
        public StarAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // New rows are inflated and their child views cached in a Holder tag. Recycled rows
            // reuse that Holder and skip the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_service_star, null);
                holder = new Holder();
                holder.titleName = (TextView) convertView.findViewById(R.id.title_name);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.titleTev = (TextView) convertView.findViewById(R.id.title_tev);
                holder.seasonname = (TextView) convertView.findViewById(R.id.seasonname);
                holder.descriptionTev = (TextView) convertView.findViewById(R.id.description_tev);
                holder.numberTev = (TextView) convertView.findViewById(R.id.number_tev);
                holder.voteBut = (TextView) convertView.findViewById(R.id.vote_but);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final Star star = (Star) getItem(position);
            holder.titleName.setText(star.YGXM);
            holder.titleTev.setText("    工号：" + star.YGID);
            holder.descriptionTev.setText("描述：" + star.Content);
            holder.seasonname.setText("评选活动：" + star.SeasonName);
            holder.numberTev.setText("得票数：" + star.voteNum);

            // Clearing Picasso's cache entry for this URL before loading makes the photo download
            // again on every bind. The launcher icon serves as both placeholder and error image.
            Picasso.with(mContext).invalidate("http://203.0.113.10:9906/" + star.photo);
            Picasso.with(mContext).load("http://203.0.113.10:9906/" + star.photo)
                    .error(R.drawable.ic_launcher)
                    .placeholder(R.drawable.ic_launcher)
                    .into(holder.avatar);
            holder.voteBut.setText("给TA投票");
            // A new listener is attached on each bind and captures this row's star, so a recycled
            // row votes for the entry it currently shows.
            holder.voteBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVote(star);
                }
            });
            // Both branches set visibility, text colour, padding and background, so a recycled row
            // never keeps the other branch's styling.
            if (status == 0) {
                holder.voteBut.setVisibility(View.VISIBLE);
                holder.numberTev.setTextColor(Color.parseColor("#3E3A39"));
                holder.numberTev.setPadding(0, 0, 0, 0);
                holder.numberTev.setBackground(null);
            } else {
                holder.numberTev.setBackgroundResource(R.drawable.btn_fuwumingxing);
                holder.numberTev.setTextColor(Color.WHITE);
                holder.numberTev.setPadding(20, 5, 20, 5);
                holder.voteBut.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Caches the child views of one row so getView looks them up only when it inflates a new row.
     */
    private class Holder {
        public TextView titleName;
        public ImageView avatar;
        public TextView titleTev;
        public TextView seasonname;
        public TextView descriptionTev;
        public TextView numberTev;
        public TextView voteBut;
    }

    /**
     * Posts the star ID and season ID with the project id and the user's key. A response code of
     * "1" shows a success toast and reloads the list; any other code shows the server's message
     * when it is not empty.
     */
    private void startVote(Star star) {
        RequestParams params = new RequestParams();
        params.put("starId", star.ID);
        params.put("seasonId", star.SeasonID);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("ukey", User.getUserFromDb().uid);
        AsyncHttpHelper.post("api/post_service-star-vote.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Once the fragment's view is gone, the callback returns without showing anything.
                if (getView() == null) return;
                Log.d("StarFragment", "onFailure" + responseString);
                Toast.makeText(getActivity(), "投票失败，请检查网络连接", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getView() == null) return;
                Log.d("StarFragment", "onSuccess" + responseString);
                try {
                    JSONObject object = new JSONObject(responseString);
                    // The code is compared as a string. optString returns an empty string for a
                    // missing key, so a response without a code is treated as a failed vote.
                    if (object.optString("code").equals("1")) {
                        Toast.makeText(getActivity(), "投票成功", Toast.LENGTH_SHORT).show();
                        fillDataFromNet();
                    } else {
                        String message = object.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    // A malformed response body only prints the stack trace, so the user gets no
                    // toast.
                    e.printStackTrace();
                }
            }
        });

    }
}

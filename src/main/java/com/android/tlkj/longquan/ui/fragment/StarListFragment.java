/*
 * Fetches a list of service stars from the server for one status value taken from the fragment
 * arguments and shows them with avatars and vote counts. A swipe-to-refresh gesture and the first
 * activity creation both call the same fetch method, which hides the list behind a loading view
 * while the request runs. Only status 0 shows a vote button on each row; a vote posts to the
 * server and, on success, reloads the whole list so the counts update.
 */
package com.android.tlkj.longquan.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StarListFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mLoadingView;
    private ListView mListView;
    /**
     * Filter sent with each list request; it also decides whether rows show the vote button, which
     * happens only for 0.
     */
    private int status = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_star_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires the fragment to have been created with an arguments bundle; a missing "status"
        // key leaves it at 0.
        status = getArguments().getInt("status");
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mLoadingView = view.findViewById(R.id.loading);
        mListView = (ListView) view.findViewById(R.id.list_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refresh and initial load share fillDataFromNet, so both go through the same loading and
        // error handling.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fillDataFromNet();
            }
        });
        fillDataFromNet();
    }

    /**
     * Does nothing when no user is stored. Otherwise requests rows 1 to 100 for the saved project,
     * season 0 and this fragment's status; every callback path hides the loading view and stops
     * the refresh spinner.
     */
    public void fillDataFromNet() {
        if (User.getUserFromDb() != null) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("startindex", "1");
            requestParams.put("endindex", "100");
            requestParams.put("xmid", PreferenceManager.getXMID(getActivity()));
            requestParams.put("seasonid", 0);
            requestParams.put("status", status);
            requestParams.put("ukey", User.getUserFromDb().uid);
            AsyncHttpHelper.post("api/get_service-star.ashx", requestParams, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Restores the list and spinner before the toast; the toast alone needs an
                    // attached activity.
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                    mListView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "获取失败，请检查网络连接", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                    if (!TextUtils.isEmpty(responseString)) {
                        Log.d("StarFragment", "onSuccess" + responseString);
                        // Parsing and display are delayed by 1500 ms after a non-empty response,
                        // so the loading view stays up at least that long; getActivity is checked
                        // again because the fragment may detach during the delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (mSwipeRefreshLayout.isRefreshing())
                                    mSwipeRefreshLayout.setRefreshing(false);
                                mListView.setVisibility(View.VISIBLE);
                                mLoadingView.setVisibility(View.GONE);

                                ArrayList<Star> stars = Stars.fromJson(responseString);

                                if (stars != null && stars.size() != 0) {
                                    Log.d("StarFragment", "stars.size=" + stars.size());
                                    if (getActivity() != null) {
                                        StarAdapter starAdapter = new StarAdapter(getActivity(), stars);
                                        mListView.setAdapter(starAdapter);
                                    }
                                } else {
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), "暂无数据..", Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 1500);
                    } else {
                        if (mSwipeRefreshLayout.isRefreshing())
                            mSwipeRefreshLayout.setRefreshing(false);
                        mListView.setVisibility(View.VISIBLE);
                        mLoadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    mListView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Binds one star per row using the base adapter's inflater, context and item list; the holder
     * avoids repeated view lookups on recycled rows.
     */
    private class StarAdapter extends BaseListAdapter {

        public StarAdapter(Context mContext, List mList) {
            super(mContext, mList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_service_star,
                        null);
                holder = new Holder();
                holder.titleName = (TextView) convertView.findViewById(R.id.title_name);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.titleTev = (TextView) convertView.findViewById(R.id.title_tev);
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
            holder.descriptionTev.setText("描述：");
            holder.numberTev.setText("总票数：" + star.voteNum);


            // Evicting the photo from Picasso's cache before loading forces the avatar to be
            // fetched again on every bind instead of reusing a cached copy.
            Picasso.with(mContext).invalidate("http://203.0.113.10:9906/" + star.photo);
            Picasso.with(mContext).load("http://203.0.113.10:9906/" + star.photo).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).into(holder.avatar);
            holder.voteBut.setText("给TA投票");
            // The listener is set again on every bind so a recycled row votes for the star it
            // currently shows, not the one it was first built for.
            holder.voteBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVote(star);
                }
            });
            if (status == 0) {
                holder.voteBut.setVisibility(View.VISIBLE);
            } else {
                holder.voteBut.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Posts a vote for the star in its season for the saved project and stored user; a code of "1"
     * toasts and reloads the full list, other codes show the server message if any, and unparsable
     * JSON shows a generic failure toast.
     */
    private void startVote(final Star star) {
        final RequestParams requestParams = new RequestParams();
        requestParams.put("starId", star.ID);
        requestParams.put("seasonId", star.SeasonID);
        requestParams.put("xmid", PreferenceManager.getXMID(getActivity()));
        requestParams.put("ukey", User.getUserFromDb().uid);
        AsyncHttpHelper.post("api/post_service-star-vote.ashx", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both callbacks return early once the fragment's view is gone, so no toast or
                // reload runs after it is destroyed.
                if (getView() == null) return;
                Log.d("StarFragment", "onFailure" + responseString);
                Toast.makeText(getActivity(), "投票失败，请检查网络连接", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getView() == null) return;
                Log.d("StarFragment", "onSuccess" + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.optString("code").equals("1")) {
                        Toast.makeText(getActivity(), "投票成功", Toast.LENGTH_SHORT).show();
                        fillDataFromNet();
                    } else {
                        String message = jsonObject.optString("message");
                        if (!TextUtils.isEmpty(message))
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "投票失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Cached child views for one star row, filled once when the row view is inflated and then read
     * back from the view's tag.
     */
    private class Holder {
        public ImageView avatar;
        public TextView titleName, titleTev, descriptionTev, numberTev, voteBut;
    }

}

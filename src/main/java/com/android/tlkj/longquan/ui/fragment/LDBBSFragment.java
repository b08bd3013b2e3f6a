/*
 * Fetches the posts of board brId from get_linqbbs.ashx once the activity exists and lists them.
 * The request carries the stored user's uid and the saved xmid. On a valid reply the list gets a
 * fresh PostAdapter, and the hint shows when no posts came back. A reply marked invalid shows its
 * message as a toast instead.
 */
package com.android.tlkj.longquan.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.LinLiItem;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.adapter.BaseListAdapter;
import com.android.tlkj.longquan.util.GsonUtils;
import com.android.tlkj.longquan.util.Utils;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 板块帖子列表: the posts of the board brId.
 */
public class LDBBSFragment extends BaseFragment {
    /**
     * Read only when the request is built in fillDataFromNet, so it is set before
     * onActivityCreated runs. Changing it afterwards does not reload the list.
     */
    public String brId;

    private ListView mListView;
    private TextView mHint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ldbbs, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up here rather than in onCreateView, after the layout has been
        // returned and getView() is available.
        mListView = (ListView) getView().findViewById(R.id.listview);
        mHint = (TextView) getView().findViewById(R.id.tv_hint);
        fillDataFromNet();
    }

    private void fillDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        // A fixed window from 0 to 100 is requested with no paging, so only that one range is ever
        // asked for.
        params.put("startindex", 0);
        params.put("endindex", 100);
        params.put("bordid", brId);
        AsyncHttpHelper.get("api/get_linqbbs.ashx", params, new ProgressResponseHandler(getActivity()) {
            @Override
            public void onResponseString(String responseString) {
                LinLiItem.LinLiItemResult result = GsonUtils.fromJson(responseString, LinLiItem.LinLiItemResult.class);
                // getActivity() is null once the fragment has been detached before the reply
                // arrives. Returning early keeps the toast and adapter from getting a null
                // context.
                if (result == null || getActivity() == null) {
                    return;
                }
                if (!result.isValid()) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each reply builds a new adapter, replacing any earlier list as a whole.
                mListView.setAdapter(new PostAdapter(result.list));
                // The hint is shown only when the board has no posts, e.g. an empty list makes it
                // VISIBLE.
                mHint.setVisibility(result.list.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Non-static inner class, so its constructor can use the fragment's getActivity() as the
     * adapter context.
     */
    private class PostAdapter extends BaseListAdapter {

        PostAdapter(List<LinLiItem> list) {
            super(getActivity(), list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ll and yihuifu views are hidden once, when a row is inflated. Nothing here shows
            // them again, so recycled rows keep them hidden.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_linlilist, parent, false);
                convertView.findViewById(R.id.ll).setVisibility(View.GONE);
                convertView.findViewById(R.id.yihuifu).setVisibility(View.GONE);
            }
            LinLiItem item = (LinLiItem) getItem(position);
            if (item.publishermodel != null) {
                // The publisher's photo is a path relative to the server root, so it is appended
                // to the fixed base address.
                Utils.setImage(mContext, "http://203.0.113.10:9906/" + item.publishermodel.photo,
                        (ImageView) convertView.findViewById(R.id.imageview));
                ((TextView) convertView.findViewById(R.id.name1)).setText(item.publishermodel.yzxm);
            }
            ((TextView) convertView.findViewById(R.id.type)).setText(item.bordname);
            ((TextView) convertView.findViewById(R.id.content)).setText(item.summary);
            ((TextView) convertView.findViewById(R.id.time)).setText(Utils.formatDisplayTime(item.pubdt_str, "yyyy-MM-dd HH:mm:ss"));
            ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
            // The photo is hidden when pic is empty or is just the server root with nothing after
            // it. Otherwise it is made visible again, so a recycled row that had it hidden still
            // shows the new image.
            if (TextUtils.isEmpty(item.pic) || item.pic.equals("http://203.0.113.10:9906/")) {
                photo.setVisibility(View.GONE);
            } else {
                photo.setVisibility(View.VISIBLE);
                Utils.setImage(mContext, item.pic, photo);
            }
            return convertView;
        }
    }
}

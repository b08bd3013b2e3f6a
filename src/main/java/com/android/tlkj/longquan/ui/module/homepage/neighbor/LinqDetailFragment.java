/*
 * Loads one post by its bbsid and shows it as a ListView header, then fills the list below it with
 * replies. Control flows in a fixed order: onActivityCreated sets up the header and calls
 * fillDataFromNet. That request stores the post in linq, fills the header and photo pager, and
 * then calls fillCommentsFromNet. The comment and agree taps do nothing until linq is set; their
 * posts then refresh the reply list or the agree count. A local LocalLinq row keyed by bbsid
 * records whether the user has already agreed, and it persists across visits.
 */
package com.android.tlkj.longquan.ui.module.homepage.neighbor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.HandyResponseHandler;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.BaseModel;
import com.android.tlkj.longquan.data.model.LinLiItem;
import com.android.tlkj.longquan.data.model.LocalLinq;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.adapter.BaseListAdapter;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.android.tlkj.longquan.ui.view.PhotoPagerUtils;
import com.android.tlkj.longquan.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class LinqDetailFragment extends BaseFragment{

    /**
     * Comes from the fragment arguments and supplies the bbsid used in every request, while linq
     * holds the fuller record returned by the server.
     */
    private LinLiItem item;
    /**
     * Null until the detail response parses; both header click handlers use this as their gate.
     */
    private Linq linq;
    private boolean isPraise;

    private View progressContainer;
    private SwipeRefreshLayout swipeRefreshLayout;

    View headerView;
    private ImageView avatar;
    private TextView name, ifRent;
    private TextView time;
    private TextView content;
    private TextView commentsTev, agreesTev;
    private ListView listView;
    private PhotoPagerUtils photoPagerUtils;

    private View commentLayout, agreeLayout;

    private TextView tvPraise; //表扬信
    private LinearLayout llComment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_linq_detail, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        progressContainer = getView().findViewById(R.id.progress_container);
        // The spinner stays up until the first detail response or failure hides it.
        progressContainer.setVisibility(View.VISIBLE);

        // Inflated with no parent so it can be added as a list header. Its views are looked up
        // once here and filled in later by initHeaderInfoView.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.view_linq_header, null);
        ifRent = (TextView) headerView.findViewById(R.id.shenfen);
        avatar = (ImageView) headerView.findViewById(R.id.avatar);
        name = (TextView) headerView.findViewById(R.id.name);
        time = (TextView) headerView.findViewById(R.id.time);
        content = (TextView)headerView.findViewById(R.id.content);
        commentsTev = (TextView) headerView.findViewById(R.id.comments);
        agreesTev = (TextView) headerView.findViewById(R.id.agrees);
        commentLayout = headerView.findViewById(R.id.comment_layout);
        agreeLayout = headerView.findViewById(R.id.agree_layout);
        llComment = (LinearLayout)headerView.findViewById(R.id.ll_comment);
        tvPraise = (TextView)headerView.findViewById(R.id.praise);

        item = (LinLiItem) getArguments().getSerializable("item");
        isPraise = getArguments().getBoolean("isPraise");

        // A praise post shows only the praise line; any other post shows the comment and agree row
        // instead.
        if (isPraise) { //如果是表扬信
            llComment.setVisibility(View.GONE);
            tvPraise.setVisibility(View.VISIBLE);
        } else { //否则显示评论
            llComment.setVisibility(View.VISIBLE);
            tvPraise.setVisibility(View.GONE);
        }

        listView = (ListView) getView().findViewById(R.id.listView);
        // The header is added before any adapter is set, which ListView on older platform versions
        // requires. Later setAdapter calls keep this header.
        listView.addHeaderView(headerView);

        fillDataFromNet();

        commentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (linq == null) return;

                LayoutInflater factory = LayoutInflater.from(getActivity());
                final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
                final EditText edit1 = (EditText)textEntryView.findViewById(R.id.edit1);
                new AlertDialog.Builder(getActivity())
                        .setTitle("评论:")
                        .setView(textEntryView)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The text is trimmed, so whitespace-only input is rejected with a
                                // toast. The positive button still closes the dialog, so the user
                                // must reopen it to retry.
                                String comment = edit1.getText().toString().trim();
                                if (TextUtils.isEmpty(comment)) {
                                    Toast.makeText(getActivity(), "内容不能为空...", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                uploadComment(comment);

                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
            }
        });

        agreeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // linq is assigned only when the detail response arrives, so until that load has
                // succeeded the tap does nothing.
                if (linq == null) return;
                // The row is normally created in fillDataFromNet before linq becomes non-null. A
                // missing row or isAgree other than 1 lets the request go through.
                LocalLinq localLinq = new Select().from(LocalLinq.class).where("bbsid=?", linq.bbsid).executeSingle();
                if (localLinq != null && localLinq.isAgree == 1) {
                    Toast.makeText(getActivity(), "您已经认同过啦...", Toast.LENGTH_SHORT).show();
                    return;
                }

                uploadDataAgree();

            }
        });

    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        //为SwipeRefreshLayout指定刷新时显示的进度条颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            //设置监听器
            @Override
            public void onRefresh() {
                fillCommentsFromNet();
            }
        });
    }



    /**
     * Posts a reply to the shown post. The board id comes from the loaded linq and the reply
     * target from item.bbsid. Once any response parses, the server's message is shown and the
     * whole reply list is fetched again. If parsing yields null, nothing is shown and nothing is
     * refreshed.
     */
    void uploadComment(String content) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("bordid", linq.bordid);
        params.put("content", content);
        params.put("replyto", item.bbsid);
        AsyncHttpHelper.post("api/post_linqbbs_add.ashx", params, new ProgressResponseHandler(getActivity()) {

            @Override
            public void onResponseString(String responseString) {
                Log.d("LinqDetailFragment", "uploadComment=" + responseString);
                BaseModel result = GsonUtils.fromJson(responseString, BaseModel.class);
                if (result != null) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();

                    fillCommentsFromNet();
                }
            }

        });


    }

    /**
     * Sends one agree for item.bbsid. Only the label is updated, not linq.optint, so the label
     * shows the loaded count plus one. For example, an optint of 5 becomes "6认同".
     */
    void uploadDataAgree() {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("toid", item.bbsid);

        AsyncHttpHelper.post("api/post_linqBBsdingG.ashx", params, new ProgressResponseHandler(getActivity()) {

            @Override
            public void onResponseString(String responseString) {
                Log.d("LinqDetailFragment", "uploadDataAgree=" + responseString);
                BaseModel result = GsonUtils.fromJson(responseString, BaseModel.class);
                if (result != null) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();

                    int agreeCount = linq.optint+1;
                    agreesTev.setText(agreeCount+"认同");


                    // Setting isAgree to 1 here is what makes the click handler refuse later
                    // agrees, including after the screen is reopened.
                    LocalLinq localLinq = new Select().from(LocalLinq.class).where("bbsid=?", linq.bbsid).executeSingle();
                    if (localLinq != null) {
                        localLinq.isAgree = 1;
                        localLinq.save();
                    }


                }
            }

        });
    }


    /**
     * Fetches the post detail. This is the only place linq is assigned, and a success chains into
     * fillCommentsFromNet.
     */
    private void fillDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("bbsid", item.bbsid);

        AsyncHttpHelper.post(getActivity(), "api/get_linqbbs-detail.ashx", params, new HandyResponseHandler() {

            @Override
            public void onResponseString(String responseString) {
                // The response can arrive after the fragment's view is gone, so this skips any
                // work on views that no longer exist.
                if (getView() == null) return;

                Log.d("LinqDetailFragment", ""+responseString);

                Linq.LinqResult result = GsonUtils.fromJson(responseString, Linq.LinqResult.class);
                if (result != null) {
                    if (!result.isValid()) {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The post is taken as the first entry of the result list.
                    linq = result.list.get(0);
                    if (linq != null) {
                        LocalLinq localLinq = new Select().from(LocalLinq.class).where("bbsid=?", linq.bbsid).executeSingle();
                        // Creates the local tracking row only when none exists, so an isAgree
                        // value saved on an earlier visit is kept.
                        if (localLinq == null) {
                            localLinq = new LocalLinq();
                            localLinq.bbsid = linq.bbsid;
                            localLinq.save();
                        }

                    }

                    initHeaderInfoView(result.list.get(0));

                    // Only the small image URLs go to the pager, and the pager and strip become
                    // visible only when there is at least one picture. For example, three pictures
                    // give a three-element array of their small URLs.
                    int size = result.list.get(0).picarray.size();
                    if (size > 0) {
                        String[] photos = new String[size];
                        for (int i = 0; i < result.list.get(0).picarray.size(); i++) {

                            photos[i] = result.list.get(0).picarray.get(i).small;
                        }

                        ViewPager viewPager= (ViewPager) headerView.findViewById(R.id.viewPager);
                        HorizontalScrollView hsScrollView = (HorizontalScrollView) headerView.findViewById(R.id.hsScrollView);

                        viewPager.setVisibility(View.VISIBLE);
                        hsScrollView.setVisibility(View.VISIBLE);

                        photoPagerUtils = new PhotoPagerUtils(getActivity(), viewPager, hsScrollView, photos);
                    }

                    // No adapter is set until replies load, so this hides the spinner only on the
                    // first successful detail load.
                    if (listView.getAdapter() == null) {

                        if (progressContainer.getVisibility() == View.VISIBLE) {
                            progressContainer.setVisibility(View.GONE);
                        }
                    }

                    // Replies are fetched only after the header is filled, and their count then
                    // overwrites the replycount text set in initHeaderInfoView.
                    fillCommentsFromNet();
                }
            }

            @Override
            public void onResponseFailure(String responseString) {
                if (getView() == null) return;


                // On failure the spinner is hidden so the screen does not stay in its loading
                // state; only a toast reports the error.
                if (listView.getAdapter() == null) {

                    if (progressContainer.getVisibility() == View.VISIBLE) {
                        progressContainer.setVisibility(View.GONE);
                    }
                }
                Toast.makeText(getActivity(), "请检查网络连接...", Toast.LENGTH_SHORT).show();
            }
        });

    }



    /**
     * Requests replies 0 through 100 for the post. Each success builds a new adapter, replacing
     * the list contents rather than appending to them. It is called after the detail load, after a
     * comment is posted, and on swipe refresh.
     */
    private void fillCommentsFromNet() {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("startindex", 0);
        params.put("endindex", 100);
        params.put("toid", item.bbsid);

        AsyncHttpHelper.post("api/get_linqbbs-replylist.ashx", params, new HandyResponseHandler() {

            @Override
            public void onResponseString(String responseString) {
                // Same guard as in fillDataFromNet, because this callback can also outlive the
                // fragment's view.
                if (getView() == null) return;

                Log.d("LinqDetailFragment", "fillCommentsFromNet" + responseString);

                NewsCommet.NewsCommetResult result = GsonUtils.fromJson(responseString, NewsCommet.NewsCommetResult.class);
                if (result != null) {
                    // An invalid result shows the server message and leaves the current list and
                    // count unchanged.
                    if (!result.isValid()) {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    LinqCommentAdapter adapter = new LinqCommentAdapter(getActivity(), result.list);
                    listView.setAdapter(adapter);

                    // The label uses the count the new adapter reports, for example "7评论" for
                    // seven returned replies.
                    commentsTev.setText(adapter.getCount()+"评论");
                }
            }

            @Override
            public void onResponseFailure(String responseString) {
                if (getView() == null) return;

                if (listView.getAdapter() == null) {

                    if (progressContainer.getVisibility() == View.VISIBLE) {
                        progressContainer.setVisibility(View.GONE);
                    }
                }

                Toast.makeText(getActivity(), "请检查网络连接...", Toast.LENGTH_SHORT).show();
            }
        });



    }


    /**
     * The Gson model of the detail response; the header reads its publisher, content, date,
     * counts, title and pictures.
     */
    public class Linq implements Serializable {

        public String bbsid;
        public String bordid;
        public String title;
        public String content;
        public String pubdt_str;
        public String replycount;
        public String bordname;

        public String tag;
        public String pic;
        /**
         * Read as a number here, and used both for the header label and as the base for the count
         * shown after agreeing.
         */
        public int optint; //认同数

        public String bordopt1;
        public Publisher publisher;
        public List<Picarray> picarray;

        /**
         * Maps the JSON "result" array to list. The detail path reads only its first element.
         */
        public class LinqResult extends BaseModel {
            @SerializedName("result")
            public List<Linq> list;
        }
    }

    /**
     * One picture entry; only small is read, to build the photo pager.
     */
    private class Picarray {
        String big;
        String small;
    }

    /**
     * Author data for the header. photo, ifrent, yzxm and sex are the fields read, in
     * initHeaderInfoView.
     */
    private class Publisher {
        int xmid;
        int yzid;
        String yzzh;
        String yzxm;
        int unitid;
        String roomid;
        int ldbh;
        int ifrent;
        String tel;
        String email;
        String sex;
        int state;
        String note;
        String regdt;
        String photo;

    }

    /**
     * One reply in the list response. Unlike Linq, its optint field is kept as text.
     */
    public class NewsCommet implements Serializable {

        String bbsid;
        String pubdt_str;
        String bordname;
        String bordopt1;
        String title;
        String optint;
        String replycount;
        int ifrent;//1:租户  0：业主
        String content;
        String pic;
        String tag;
        String publishername;

        /**
         * Same "result" mapping as LinqResult; the whole list goes straight to the adapter.
         */
        public class NewsCommetResult extends BaseModel {
            @SerializedName("result")
            public List<NewsCommet> list;
        }
    }


    /**
     * Renders replies using the item_linq row layout and a holder stored in each row's tag, so a
     * recycled row skips the findViewById lookups.
     */
    private class LinqCommentAdapter extends BaseListAdapter {

        public LinqCommentAdapter(Context ctx, List list) {
            super(ctx, list);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinqCommentHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_linq, parent, false);

                holder = new LinqCommentHolder();
                holder.shenfen = (TextView)convertView.findViewById(R.id.shenfen);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.content = (TextView)convertView.findViewById(R.id.content);
                holder.time = (TextView)convertView.findViewById(R.id.time);

                convertView.setTag(holder);
            } else {
                holder = (LinqCommentHolder) convertView.getTag();
            }

            NewsCommet item = (NewsCommet) getItem(position);

            String role = null;
            // Only codes 0, 1 and 3 map to a label; any other code leaves role null, and
            // setText(null) shows empty text.
            switch (item.ifrent) {
                case 0:
                    role = "业主";
                    break;
                case 1:
                    role = "租户";
                    break;
                case 3:
                    role = "管理员";
                    break;
            }
            holder.shenfen.setText(role);

            holder.name.setText(item.publishername);
            holder.time.setText(item.pubdt_str);

            holder.content.setText(item.content);


            return convertView;
        }

    }

    static class LinqCommentHolder {
        TextView shenfen;
        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;


    }


    /**
     * Fills the header views from the loaded post. The avatar is loaded asynchronously, resized to
     * 70 by 70 and centre-cropped, with the launcher icon shown while loading and on error.
     */
    private void initHeaderInfoView(Linq item) {
        Picasso.with(getActivity()).load(item.publisher.photo).error(R.drawable.ic_launcher)
                .placeholder(R.drawable.ic_launcher).resize(70, 70).centerCrop().into(avatar);

        String str = null;
        // Uses the same code-to-label mapping as the reply rows, so an unknown code again leaves
        // the label empty.
        switch (item.publisher.ifrent) {
            case 0:
                str = "业主";
                break;
            case 1:
                str = "租户";
                break;
            case 3:
                str = "管理员";
                break;
        }
        ifRent.setText(str);

        try {
            // Shows the first character of the name followed by the sex text. An empty or null
            // name throws here; the exception is caught, so the name view keeps its previous text
            // and the rest of the header still fills.
            name.setText(item.publisher.yzxm.substring(0, 1) + item.publisher.sex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        content.setText(item.content);
        time.setText(item.pubdt_str);

        // Both counts come from the server's own fields here. The reply count is later replaced by
        // the size of the fetched list, and the agree count by optint plus one after a successful
        // agree.
        commentsTev.setText(item.replycount+"评论");
        agreesTev.setText(item.optint+"认同");

        // Set for every post, but it is visible only when isPraise hid the comment row in
        // onActivityCreated.
        tvPraise.setText("表扬："+item.title);

    }

}

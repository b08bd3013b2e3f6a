/*
 * Shows a list of gifts from the server, filtered by a category and a sort order that the user
 * picks in two dialogs. The cid and order fields hold the current filter, and the category dialog,
 * the sort dialog and pull-to-refresh all pass them to getData. getTypes loads the category list
 * once, and the category dialog reads it each time it opens. getData replaces jiFenGoodList and
 * creates the adapter on the first load; the adapter reads that field on every call. The toolbar's
 * right text opens a web page for the current user, and tapping a row opens JiFenItemActivity with
 * that gift.
 */
package com.android.tlkj.longquan.ui.module.homepage.score;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.model.JiFenGood;
import com.android.tlkj.longquan.data.model.JiFenType;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.util.GsonUtils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class JiFenActivity extends ToolbarActivity {

    ListView listView;

    SwipeRefreshLayout refreshLayout;

    TextView tvHint;

    JiFenAdapter jiFenAdapter;

    /**
     * Current filter, shared by both dialogs, the refresh listener and the first load. An empty
     * value means all categories or the default order; index 0 of each dialog sets it back to
     * empty.
     */
    String cid = "";
    String order = "";

    /**
     * Each valid gift response replaces the whole list. The adapter reads this field directly, so
     * reassigning it and calling notifyDataSetChanged is enough to refresh the rows. The type list
     * stays empty until getTypes succeeds, and until then the category dialog offers only the
     * all-categories entry.
     */
    List<JiFenGood> jiFenGoodList = new ArrayList<>();
    List<JiFenType> jiFenTypeList = new ArrayList<>();

    TextView fenlei1;
    TextView fenlei2;

    /**
     * This array runs parallel to orderNames, and both are read with the same dialog index, so the
     * two must stay the same length and order. An empty value requests the default order.
     */
    String[] orders = new String[]{"",
            "timeAsc",
            "timeDesc",
            "priceAsc",
            "priceDesc",
            "hotAsc",
            "hotDesc",
            "my"};
    String[] orderNames = new String[]{"智能排序",
            "发布时间升序",
            "发布时间降序",
            "价格升序",
            "价格降序",
            "热度升序",
            "热度降序",
            "我能兑换的"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifen);
        initView();
        addListener();

        // Both requests are started here and neither waits for the other. The order they finish in
        // does not matter, because categories are only read when the category dialog opens.
        getTypes();
        getData(cid, order);

        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set here
        // to its minimum size.
        Drawable drawable = getResources().getDrawable(R.drawable.wodeduihuan);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) mToolbar.findViewById(R.id.righttext)).setCompoundDrawables(drawable, null, null, null);
        mToolbar.findViewById(R.id.righttext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "我的兑换");
                // The user id is read from the local database at click time and appended as the
                // ukey query value.
                bundle.putString("url", "http://203.0.113.10:9906/giftcash/mycash.aspx?ukey="+ User.getUserFromDb().uid);
                goToWithData(DefaultWebViewActivity.class, bundle);
            }
        });
    }


    private void getTypes() {
        // Runs once, from onCreate. An invalid result shows the server message and keeps the
        // previous list. A response that fails to parse changes nothing and shows nothing.
        AsyncHttpHelper.get("api/get_giftType.ashx?ukey="+User.getUserFromDb().uid, null, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                JiFenType.JiFenTypeResult jiFenTypeResult = GsonUtils.fromJson(responseString, JiFenType.JiFenTypeResult.class);
                if (jiFenTypeResult != null) {
                    if (!jiFenTypeResult.isValid()) {
                        Toast.makeText(JiFenActivity.this, jiFenTypeResult.message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    jiFenTypeList = jiFenTypeResult.list;
                }
            }

        });
    }

    /**
     * The parameters shadow the fields of the same name, and every caller passes those fields.
     * Only page 0 with a page size of 100 is requested, and no later page is ever fetched.
     */
    private void getData(String cid, String order) {
        tvHint.setVisibility(View.GONE);
        RequestParams requestParams = new RequestParams();
        requestParams.put("ukey", User.getUserFromDb().uid);
        requestParams.put("pagesize", "100");
        requestParams.put("page", "0");
        requestParams.put("cId", cid);
        requestParams.put("order", order);
        AsyncHttpHelper.get("api/get_gifts.ashx", requestParams, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                // The spinner is stopped before parsing, so it stops on any response, even one
                // that is invalid or fails to parse.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                JiFenGood.JiFenGoodResult jiFenGoodResult = GsonUtils.fromJson(responseString, JiFenGood.JiFenGoodResult.class);
                if (jiFenGoodResult != null) {
                    if (!jiFenGoodResult.isValid()) {
                        Toast.makeText(JiFenActivity.this, jiFenGoodResult.message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    jiFenGoodList = jiFenGoodResult.list;
                    // The first valid load attaches the adapter; later loads only notify it,
                    // because it already reads the new list through the field.
                    if (jiFenAdapter == null) {
                        jiFenAdapter = new JiFenAdapter();
                        listView.setAdapter(jiFenAdapter);
                    } else {
                        jiFenAdapter.notifyDataSetChanged();
                    }
                    // The empty hint is shown only after a valid response with no items. It is
                    // hidden when a request starts and when items arrive.
                    if (jiFenGoodList.size() == 0) {
                        tvHint.setVisibility(View.VISIBLE);
                    } else {
                        tvHint.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        tvHint = (TextView) findViewById(R.id.tv_hint);

        fenlei1 = (TextView) findViewById(R.id.fenlei1);
        fenlei1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label and cid are reset first because the dialog preselects index 0. The
                // dialog is not cancelable, so confirming is the only way out, and it always
                // reloads with the chosen type.
                fenlei1.setText("全部分类" + "  ▼");
                cid = "";
                // Both arrays are one entry longer than the type list. Index 0 means all
                // categories with an empty cid, and index i+1 maps to type i. For example, with
                // three types the arrays have four entries, and choosing index 2 sets cid to the
                // second type's ccatgoryid.
                final String[] titles = new String[jiFenTypeList.size() + 1];
                final String[] cids = new String[jiFenTypeList.size() + 1];
                titles[0] = "全部分类";
                cids[0] = "";
                for (int i = 0; i < jiFenTypeList.size(); i++) {
                    titles[i + 1] = jiFenTypeList.get(i).ctitle;
                    cids[i + 1] = jiFenTypeList.get(i).ccatgoryid;
                }
                new AlertDialog.Builder(JiFenActivity.this)
                        .setTitle("分类")
                        .setSingleChoiceItems(titles, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {//在事件处理中把选择的项赋值给Text
                                fenlei1.setText(titles[i] + "  ▼");
                                // Each tap only updates the label and cid. No request is sent
                                // until the confirm button is pressed.
                                cid = cids[i];
                            }
                        }).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getData(cid, order);
                    }
                }).show();//在按键响应事件中显示弹窗
            }
        });

        fenlei2 = (TextView) findViewById(R.id.fenlei3);
        fenlei2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset to match the dialog's preselected index 0, which is the default order with
                // an empty order.
                fenlei2.setText("智能排序" + "  ▼");
                order = "";
                new AlertDialog.Builder(JiFenActivity.this)
                        .setTitle("排序方式")
                        .setSingleChoiceItems(orderNames, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {//在事件处理中把选择的项赋值给Text
                                fenlei2.setText(orderNames[i] + "  ▼");
                                // The index picks from both parallel arrays: index 3 shows "价格升序"
                                // and sets order to "priceAsc".
                                order = orders[i];
                            }
                        }).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The reload keeps the current cid, so the category filter and the sort
                        // order apply together.
                        getData(cid, order);
                    }
                }).show();//在按键响应事件中显示弹窗
            }
        });
    }

    private void addListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads with the filters that are already chosen and does not
                // reset them.
                getData(cid, order);
            }
        });
    }

    /**
     * Every method reads the outer jiFenGoodList on each call, so the adapter keeps no copy of the
     * items. The item id is simply the row position.
     */
    class JiFenAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return jiFenGoodList.size();
        }


        @Override
        public Object getItem(int i) {
            return jiFenGoodList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled. A new row is inflated without a parent and its child views are
            // looked up once and stored in its tag; a recycled row reuses those lookups.
            if (view == null) {
                view = LayoutInflater.from(JiFenActivity.this).inflate(R.layout.item_jifengood, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) view.findViewById(R.id.imageview);
                viewHolder.name = (TextView) view.findViewById(R.id.name);
                viewHolder.type = (TextView) view.findViewById(R.id.type);
                viewHolder.money = (TextView) view.findViewById(R.id.money);
                viewHolder.time = (TextView) view.findViewById(R.id.time);
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final JiFenGood jiFenGood = jiFenGoodList.get(i);

            viewHolder.name.setText(jiFenGood.gtitle);
            // Only the first ten characters of the start time are shown. The string must have at
            // least ten characters, or substring throws.
            viewHolder.time.setText(jiFenGood.gstartdt.substring(0, 10));
            viewHolder.money.setText(jiFenGood.gneedscore);
            viewHolder.type.setText(jiFenGood.gsummary);
            viewHolder.title.setText("分类：" + jiFenGood.ctitle);

            // The image is resized to 200 by 200 and center-cropped. Loading into a recycled
            // ImageView makes Picasso replace any earlier request for that view.
            Picasso.with(JiFenActivity.this)
                    .load(jiFenGood.gpic)
                    .resize(200, 200)
                    .centerCrop()
                    .into(viewHolder.imageView);

            // The listener is set again on every bind so that it captures this position's gift and
            // not the one a recycled row showed before. The gift is passed whole as a Serializable
            // under the key "good".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "积分兑换");
                    bundle.putSerializable("good", jiFenGood);
                    goToWithData(JiFenItemActivity.class, bundle);
                }
            });

            return view;
        }

        /**
         * Caches the child views of one row; it is stored as that row's tag so a recycled row
         * skips the findViewById calls.
         */
        class ViewHolder {
            ImageView imageView;
            TextView name;
            TextView type;
            TextView money;
            TextView time;
            TextView title;
            TextView shichangjia;
        }
    }
}

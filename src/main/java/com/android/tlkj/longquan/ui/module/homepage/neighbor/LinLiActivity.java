/*
 * Shows the neighbourhood post list, with a tab for each post type and a toolbar button for
 * writing a new post. An all-types entry with an empty id is added before the types request, so it
 * is always the first tab. Selecting a tab stores its id in bordId and reloads the list, and
 * pull-to-refresh reloads with the stored id. Each load asks for posts 0 to 100 of that type and
 * replaces linLiItemList, which LinLiListAdapter reads on every call. Returning from the compose
 * screen selects the first tab and reloads all posts.
 */
package com.android.tlkj.longquan.ui.module.homepage.neighbor;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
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
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.LinLiItem;
import com.android.tlkj.longquan.data.model.LinLiType;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.GsonUtils;
import com.android.tlkj.longquan.util.Utils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LinLiActivity extends ToolbarActivity{

    TextView tvHint;
    ListView listView;
    TabLayout tabLayout;
    SwipeRefreshLayout refreshLayout;

    LinLiListAdapter linLiListAdapter;

    /**
     * Holds the all-types entry added in initType, followed by the server's types. Tab order
     * follows this list.
     */
    List<LinLiType> linLiTypeList=new ArrayList<>();
    /**
     * Replaced wholesale by each successful load. The adapter keeps no copy, so
     * notifyDataSetChanged picks up the new list.
     */
    List<LinLiItem> linLiItemList=new ArrayList<>();

    /**
     * Id of the last tab the listener reported, used only by pull-to-refresh. It stays null until
     * such a report.
     */
    String bordId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linli);
        // initType runs first, but the tabs are built only in its async callback, which runs after
        // initView has found tabLayout. initData("") loads posts of every type at start.
        initType();
        initView();
        addListener();
        initData("");


        // setCompoundDrawables draws the drawable at the bounds it already has, so the bounds are
        // set to the icon's size first. The icon then sits to the left of the toolbar's right-hand
        // text.
        Drawable drawableRight = getResources().getDrawable(R.drawable.ic_edit);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        ((TextView)mToolbar.findViewById(R.id.righttext)).setCompoundDrawables(drawableRight, null, null, null);


        mToolbar.findViewById(R.id.righttext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("title","发布");
                // Request code 1001 is matched in onActivityResult to refresh the list after
                // composing.
                goToWithDataForResult(CameraActivity.class,bundle,1001);

            }
        });
        // When the "fabu" extra is true, the compose screen opens at once, as if the button had
        // been tapped.
        if (getIntent().getBooleanExtra("fabu",false)){
            mToolbar.findViewById(R.id.righttext).performClick();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded for any result code. The tab count check covers the case where the
        // types have not arrived yet and no tab exists.
        if (requestCode==1001){
            if (tabLayout.getTabCount() > 0) {
                tabLayout.getTabAt(0).select();
            }
            initData("");
        }
    }

    private void initView() {
        listView=(ListView)findViewById(R.id.listview);
        refreshLayout=(SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        tvHint=(TextView)findViewById(R.id.tv_hint);
        linLiListAdapter=new LinLiListAdapter();
        listView.setAdapter(linLiListAdapter);
        listView.setFocusable(false);
        tabLayout =(TabLayout)findViewById(R.id.tablayout);

    }

    private void addListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(bordId);
            }
        });
    }


    private void initType() {
        LinLiType linLiType=new LinLiType();
        linLiType.title="全部分类";
        linLiType.name="全部分类";
        // The empty id is sent as bordid when this tab is active, which is the request
        // initData("") also makes.
        linLiType.id="";
        linLiTypeList.add(linLiType);

        AsyncHttpHelper.get("api/get_linqbbstype.ashx", null, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {

                LinLiType.LinLiTypeResult result = GsonUtils.fromJson(responseString, LinLiType.LinLiTypeResult.class);
                if (result != null) {
                    if (result.isValid()) {
                        // Server types are appended after the all-types entry. initTabLayout then
                        // adds one tab per list entry and stores the LinLiType as the tab's tag.
                        linLiTypeList.addAll(result.list);
                        initTabLayout();
                    } else {
                        Toast.makeText(LinLiActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    private void initTabLayout() {
        for(int i=0;i<linLiTypeList.size();i++){
            tabLayout.addTab(tabLayout.newTab().setText(linLiTypeList.get(i).title).setTag(linLiTypeList.get(i)));
        }

        // The listener is attached after the tabs are added, so it is not called for the first tab
        // that addTab selects automatically.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                bordId=((LinLiType)tab.getTag()).id;
                initData(bordId);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    private void initData(String id) {
        // The empty-list hint is hidden while a load is in flight and decided again when the reply
        // arrives.
        tvHint.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(this));
        // The range is fixed at 0 to 100, so every load fetches the same first window and there is
        // no paging.
        params.put("startindex", 0);
        params.put("endindex", 100);
        params.put("bordid", id);

        AsyncHttpHelper.get("api/get_linqbbs.ashx", params, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                // Stops the pull-to-refresh spinner whichever way the load was started.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                LinLiItem.LinLiItemResult result = GsonUtils.fromJson(responseString, LinLiItem.LinLiItemResult.class);
                if (result != null) {
                    if (result.isValid()) {
                        linLiItemList = result.list;
                        Log.d(linLiItemList.size()+"-","-");
                        linLiListAdapter.notifyDataSetChanged();
                        // The hint is shown only when a valid reply holds no posts.
                        if (linLiItemList.size()==0){
                            tvHint.setVisibility(View.VISIBLE);
                        }else {
                            tvHint.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(LinLiActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Reads linLiItemList directly on every call, so swapping the list and calling
     * notifyDataSetChanged is all a reload needs.
     */
    class LinLiListAdapter extends BaseAdapter {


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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder viewHolder=null;
            if (convertView==null){
                convertView= LayoutInflater.from(LinLiActivity.this).inflate(R.layout.item_linlilist,null);
                viewHolder=new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)convertView.getTag();
            }
            final LinLiItem linLiItem=linLiItemList.get(position);
            if(linLiItem.publishermodel!=null) {
                // The avatar URL is built by prefixing the host to the publisher's photo path. It
                // is cropped to 200x200, with the launcher icon as placeholder and error image.
                Picasso.with(LinLiActivity.this)
                        .load("http://203.0.113.10:9906/"+linLiItem.publishermodel.photo)
                        .error(R.drawable.ic_launcher)
                        .placeholder(R.drawable.ic_launcher)
                        .resize(200,200)
                        .centerCrop()
                        .into(viewHolder.imageview);
            }
            if(linLiItem.publishermodel!=null) {
                // The display name is the first character of yzxm followed by sex. Any exception,
                // such as an empty or null yzxm, is caught so the row still renders.
                try {
                    viewHolder.publisherName.setText(linLiItem.publishermodel.yzxm.substring(0, 1) + linLiItem.publishermodel.sex);
                } catch (Exception  e) {
                    e.printStackTrace();
                }
            }
            viewHolder.content.setText(linLiItem.summary);
            viewHolder.type.setText(linLiItem.bordname);
            // The picture is shown unless pic is empty or is just the bare host prefix with no
            // image path after it.
            if(!TextUtils.isEmpty(linLiItem.pic)&&!linLiItem.pic.equals("http://203.0.113.10:9906/")) {
                viewHolder.photo.setVisibility(View.VISIBLE);
                Picasso.with(LinLiActivity.this)
                        .load(linLiItem.pic)
                        .error(R.drawable.ic_launcher)
                        .placeholder(R.drawable.ic_launcher)
                        .resize(400,400)
                        .centerCrop()
                        .into(viewHolder.photo);
            }else {
                viewHolder.photo.setVisibility(View.GONE);
            }
            viewHolder.time.setText(Utils.formatDisplayTime(linLiItem.pubdt_str,"yyyy-MM-dd HH:mm:ss"));
            // A replycount of 0 hides both the reply preview and the replied label. Otherwise the
            // first entry of replylist is shown.
            if (linLiItem.replycount==0){
                viewHolder.ll.setVisibility(View.GONE);
                viewHolder.yihuifu.setVisibility(View.GONE);
            }else{
                viewHolder.ll.setVisibility(View.VISIBLE);
                viewHolder.yihuifu.setVisibility(View.VISIBLE);
                if(linLiItem.publishermodel!=null) {
                    try {
                        // The replier name is built the same way as the publisher name, and any
                        // exception is caught so the reply text is still set.
                        viewHolder.replierName.setText(linLiItem.replylist.get(0).publishermodel.yzxm.substring(0, 1) + linLiItem.replylist.get(0).publishermodel.sex +"：");
                    } catch (Exception  e) {
                        e.printStackTrace();
                    }
                }
                viewHolder.textcontent.setText(linLiItem.replylist.get(0).summary);
            }

            // The listener is set on every bind, so a recycled row opens the item it currently
            // shows. The item is passed to LinqDetailActivity as a Serializable.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle=new Bundle();
                    bundle.putString("title","帖子详情");
                    bundle.putSerializable("item",linLiItem);
                    goToWithData(LinqDetailActivity.class,bundle);
                }
            });
            return convertView;
        }

         /**
          * Caches the row's views once per inflated row. Fields are looked up by id in the
          * item_linlilist layout.
          */
         class ViewHolder{
            private ImageView imageview;
            private TextView publisherName,yihuifu,content;
            private ImageView photo;
            private TextView time;
            private TextView type;
             private TextView replierName,textcontent;
             private View ll;
            public ViewHolder(View view){

                imageview=(ImageView)view.findViewById(R.id.imageview);
                publisherName=(TextView)view.findViewById(R.id.name1);
                yihuifu=(TextView)view.findViewById(R.id.yihuifu);
                content=(TextView)view.findViewById(R.id.content);
                photo=(ImageView)view.findViewById(R.id.photo);
                time=(TextView)view.findViewById(R.id.time);
                type=(TextView)view.findViewById(R.id.type);
                replierName=(TextView)view.findViewById(R.id.name2);
                textcontent=(TextView)view.findViewById(R.id.textcontent);
                ll=view.findViewById(R.id.ll);

            }
        }

    }





}

/*
 * Shows the signed-in user's profile page. The header has the name, a composed address and the
 * avatar, plus a check-in button and a logout button, and below it sits a seven-row settings list
 * whose row positions decide what each click does. The title is set in onViewCreated, while the
 * other views are looked up in onActivityCreated. The rows live in mlist, which the adapter, the
 * cache-clearing task and the check-in callback all share; the task and the callback rewrite a
 * row's text by index and then call notifyDataSetChanged. The version row starts an app update
 * through SettingFragmentPermissionsDispatcher, which calls back into goUpdate or into the
 * permission handlers annotated here.
 */
package com.android.tlkj.longquan.ui.module.minepage;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.android.tlkj.longquan.ui.module.login.LoginActivity;
import com.android.tlkj.longquan.ui.module.main.HomeActivity;
import com.android.tlkj.longquan.ui.module.minepage.info.UserProfileActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.update.HandyUpdate;
import com.android.tlkj.longquan.update.UpdateParam;
import com.android.tlkj.longquan.util.AndroidUtils;
import com.android.tlkj.longquan.util.DataCleanManager;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SettingFragment extends BaseFragment{

    ListView mListView;
    TextView mName;
    TextView mAdd;
    ImageView mAvatar;
    Button signIn;
    Button exit;
    /**
     * Rows in display order, so list index equals list position. Index 0 is the score row and
     * index 4 is the cache row, and other methods rewrite those rows by index.
     */
    List<Setting> mlist = new ArrayList<>();
    /**
     * Created in initListView, so updateScore and the cache task rely on initListView having
     * already run.
     */
    SettingAdapter settingAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both methods look views up through getView(), which is set only after onCreateView has
        // returned its view.
        initView();
        initListView();
        // The empty TextView footer adds a trailing row at position 7, which no branch in the item
        // click handler matches.
        TextView text = new TextView(getActivity());
        mListView.addFooterView(text);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code the profile header click passes, so returning from that screen
        // reloads the avatar from the stored user's photo path.
        if (requestCode == 1000){
            Utils.setImage(getActivity(),"http://203.0.113.10:9906/" + User.getUserFromDb().photo,mAvatar);
        }
    }

    /**
     * One settings row: a drawable resource id and the text shown for it. content is not final, so
     * rows are relabelled in place.
     */
    private class Setting{
        int icon;
        String content;
        Setting(int icon,String content) {
            this.icon = icon;
            this.content = content;
        }
    }

    private void initTitle(View view){
        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.bar);
        mToolbar.findViewById(R.id.backkk).setVisibility(View.GONE);
        ((TextView) mToolbar.findViewById(R.id.titleText)).setText("我的");
    }

    private void initView() {

        // The user is read once here to fill the header fields below.
        User user = User.getUserFromDb();
        mListView = (ListView) getView().findViewById(R.id.setting_listview);
        signIn = (Button) getView().findViewById(R.id.user_signin);
        mName = (TextView) getView().findViewById(R.id.user_name);
        mAdd = (TextView) getView().findViewById(R.id.user_add);
        mAvatar = (ImageView) getView().findViewById(R.id.avatar);
        exit = (Button) getView().findViewById(R.id.setting_exit);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle(R.string.hint)
                        .setMessage("确定退出登录？")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the stored user, then opens the login screen and
                                // finishes the host activity.
                                User.deleteUser();
                                startActivity(new Intent(getActivity(),LoginActivity.class));
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();

            }
        });
        mName.setText(user.name);

        // The address starts from xmmc and is extended piece by piece.
        String address = user.xmmc;
        // The building and unit parts are added only when present and positive, and the room only
        // when present. Example: xmmc "X", ldbh "3" with ldmc "Y", unitid "0" and roomid "101"
        // give "XY101室", because unit 0 is skipped.
        if (!TextUtils.isEmpty(user.ldbh) && Integer.parseInt(user.ldbh) > 0){
            address += user.ldmc;
        }
        if (!TextUtils.isEmpty(user.unitid) && Integer.parseInt(user.unitid) > 0){
            address += user.unitid + "单元";
        }
        if (!TextUtils.isEmpty(user.roomid)){
            address += user.roomid + "室";
        }

        mAdd.setText(address);
        // For a visitor account the composed address is replaced by xmmc alone.
        if (user.xmmc.equals("游客")){
            mAdd.setText(user.xmmc);
        }
        Utils.setImage(getActivity(), "http://203.0.113.10:9906/" + User.getUserFromDb().photo, mAvatar);
        // Clicking the header opens the profile screen for a result with code 1000, which
        // onActivityResult uses to refresh the avatar.
        getView().findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "个人设置");
                goToWithDataForResult(UserProfileActivity.class, bundle, 1000);
            }
        });
    }

    private void initListView() {
        final String currentVersion = AndroidUtils.getVersion(getActivity());
        // Clearing first keeps the list at exactly seven rows if this method runs again.
        mlist.clear();
        mlist.add(new Setting(R.drawable.jifen, "我的积分：" + User.getUserFromDb().Score));
        mlist.add(new Setting(R.drawable.shezhi, "个人设置"));
        mlist.add(new Setting(R.drawable.shezhi2, "完善信息"));
        mlist.add(new Setting(R.drawable.yaoqing,"邀请家人"));
        // Reading the cache size may throw. The row then shows only its label, but it is still
        // added, so the row count stays seven and the cache row stays at index 4.
        try {
            mlist.add(new Setting(R.drawable.qingchu,"清除缓存：" + DataCleanManager.getTotalCacheSize(getActivity())));
        } catch (Exception e) { e.printStackTrace(); mlist.add(new Setting(R.drawable.qingchu,"清除缓存"));}
        mlist.add(new Setting(R.drawable.guanyu,"关于我们"));
        mlist.add(new Setting(R.drawable.banben,"当前版本："+currentVersion));

        settingAdapter = new SettingAdapter(getActivity(), mlist);
        mListView.setAdapter(settingAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow mlist order one to one. Position 0, the score row, has no
                // action.
                if (position == 1){
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "个人设置");
                    goToWithData(UserProfileActivity.class,bundle);
                }
               if (position == 2) {
                   User user = User.getUserFromDb();
                   Bundle bundle = new Bundle();
                   bundle.putString("title", "完善个人信息");
                   bundle.putString("url", "http://203.0.113.10:9906/Account/Complete.aspx?ukey="+user.uid+"&xmid="+user.xmid);
                   // Uses HomeActivity.WANSHAN as the request code, the same one
                   // openCompleteInfoIfNeeded uses.
                   goToWithDataForResult(DefaultWebViewActivity.class,bundle,HomeActivity.WANSHAN);
               }
               if (position == 3){
                   Bundle bundle = new Bundle();
                   bundle.putString("title", "邀请家人");
                   goToWithData(InviteFamilyActivity.class,bundle);
               }
                if (position == 4){
                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setTitle(R.string.hint)
                            .setMessage("确定清除缓存数据？")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The activity is captured before the task starts. Clearing
                                    // runs in doInBackground, and onPostExecute measures the size
                                    // again on the main thread to relabel the cache row.
                                    final Context context = getActivity();
                                    new AsyncTask<Void,Void,Void>(){
                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            DataCleanManager.clearAllCache(context);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            try {
                                                // Index 4 is the cache row from initListView. If the
                                                // size lookup throws, the old label stays.
                                                mlist.get(4).content = "清除缓存：" + DataCleanManager.getTotalCacheSize(getActivity());
                                                settingAdapter.notifyDataSetChanged();
                                            }catch (Exception e) {e.printStackTrace();}
                                        }
                                    }.execute();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();

                }
                if (position == 5){
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "关于我们");
                    goToWithData(AboutUsActivity.class, bundle);
                }
                if (position == 6) {
                    // The update starts either at once or after the permission grant. The version
                    // toast below shows right away, whatever the permission outcome.
                    SettingFragmentPermissionsDispatcher.goUpdateWithPermissionCheck(SettingFragment.this);
                    String currentVersion = AndroidUtils.getVersion(getActivity());
                    Toast.makeText(getActivity(), "当前版本：" + currentVersion, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     *
     * ------------sign-----------
     */
    private void checkIn() {

        // Check-in sends the stored user's uid as ukey and the project id from preferences as
        // xmid.
        final RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid",PreferenceManager.getXMID(getActivity()));

        AsyncHttpHelper.post("api/post_sign.ashx", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // The response can arrive after the fragment is detached; getActivity() is then
                // null and nothing is shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_LONG).show();
                    Log.d("HOMEACTIVITY", "statusCode" + statusCode + "\t\tresponseString" + responseString);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    Log.d("HOMEACTIVITY", "onSuccess=" + responseString);
                    JSONObject response = new JSONObject(responseString);
                    String code = response.optString("code");
                    // Only code "1" counts as success. Any other non-empty code shows the server's
                    // message if it has one, and an empty code is ignored.
                    if (!TextUtils.isEmpty(code)) {
                        if (code.equals("1")) {
                            Toast.makeText(getActivity(), "签到成功...", Toast.LENGTH_SHORT).show();
                            JSONArray result = response.optJSONArray("result");
                            String score = "";
                            // Keeps the score of the last array element. An empty array leaves
                            // score empty, so nothing is saved. A missing array throws, and the
                            // catch below absorbs it.
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject obj = result.optJSONObject(i);
                                score = obj.optString("score");
                            }
                            if (!TextUtils.isEmpty(score)){

                                // Saves the new score to the stored user and relabels row 0 so the
                                // list matches.
                                User user = User.getUserFromDb();
                                user.Score = score;
                                user.save();
                                updateScore(score);
                            }

                        } else {
                            String message  = response.optString("message");
                            if (!TextUtils.isEmpty(message))
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rewrites the text of row 0, the score row, and redraws the list.
     */
    private void updateScore(String score){
        mlist.get(0).content = "我的积分：" + score;
        settingAdapter.notifyDataSetChanged();
    }

    /**
     *
     *-------------------update app-------------------------------
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE})
    void goUpdate() {
        // Checks the version endpoint with type=1 and the update prompt turned on. The dispatcher
        // calls this only once both storage permissions are held.
        HandyUpdate.update(getActivity(), "http://203.0.113.10:9906/api/get_checkversion.ashx?type=1",
                new UpdateParam.Builder(getActivity()).setUpdatePrompt(true).build());
    }

    /**
     * Called after a denial when the system will still allow asking again.
     */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE})
    void deniedStorage(){
        ToastUtil.show(getActivity(), "无此权限将导致无法更新APP");
    }

    /**
     * Called after a denial when no rationale is shown any more, meaning the user chose never to
     * be asked again.
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE})
    void notAskStorage(){
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage("因您拒绝提供存储权限，所以将无法更新APP")
                .show();
    }
    /**
     * Shows the reason first; tapping the button calls request.proceed(), which asks the system
     * for the permissions.
     */
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE})
    void showWhyStorage(final PermissionRequest request){
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage("需要提供存储权限才可更新APP")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can match its request code and call goUpdate or a
        // denial handler.
        SettingFragmentPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    /**
     * Adapter over the shared row list that reuses row views through a holder kept in each view's
     * tag.
     */
    private class SettingAdapter extends BaseAdapter {
        protected Context mContext;
        protected LayoutInflater mInflater;
        protected List<Setting> mList;

        private SettingAdapter(Context context, List<Setting> list) {
            this.mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mList = list;
        }

        @Override
        public int getCount() {
            // A null list shows as empty instead of throwing.
            if (mList == null)
                return 0;
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, which is enough for a fixed list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HoldView holdView;
            // New views get a holder stored as their tag, and recycled views reuse it, so
            // findViewById runs once per view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_setting, null);
                holdView = new HoldView(convertView);
                convertView.setTag(holdView);
            } else
                holdView = (HoldView) convertView.getTag();
            holdView.icon.setImageResource(mList.get(position).icon);
            holdView.content.setText(mList.get(position).content);
            return convertView;
        }

        class HoldView {
            ImageView icon;
            TextView content;

            public HoldView(View view) {
                icon = (ImageView) view.findViewById(R.id.item_icon);
                content = (TextView) view.findViewById(R.id.content);
            }
        }
    }

    /**
     * When the stored user's STATE is -1, opens the complete-info web page and returns true.
     * Otherwise it returns false and does not navigate.
     */
    boolean openCompleteInfoIfNeeded(){
        if (User.getUserFromDb().STATE == -1){
            Bundle bundle = new Bundle();
            bundle.putString("title", "完善个人信息");
            bundle.putString("url", "http://203.0.113.10:9906/Account/Complete.aspx?ukey="+User.getUserFromDb().uid+"&xmid="+User.getUserFromDb().xmid);
            goToWithDataForResult(DefaultWebViewActivity.class,bundle,HomeActivity.WANSHAN);
            return true;
        }
        return false;
    }

}

/*
 * Shows the signed-in user's profile header and a fixed list of settings rows, and routes taps to
 * sign-in, logout, profile, invitation, cache clearing, about and update-check actions. The stored
 * user record supplies the header text, avatar path, score and state flag. The rows live in mlist,
 * which the inner adapter shares by reference, so code that edits a row's content and then calls
 * notifyDataSetChanged redraws the list. The click handler picks its action by row position, so it
 * depends on the order in which initListView adds rows. The sign-in request and the cache-clear
 * task both write back into specific rows by index.
 */
package com.android.tlkj.longquan.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.android.tlkj.longquan.ui.module.login.LoginActivity;
import com.android.tlkj.longquan.ui.module.minepage.AboutUsActivity;
import com.android.tlkj.longquan.ui.module.minepage.InviteFamilyActivity;
import com.android.tlkj.longquan.ui.module.minepage.info.UserProfileActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.util.AndroidUtils;
import com.android.tlkj.longquan.util.DataCleanManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.android.tlkj.longquan.update.HandyUpdate;
import com.android.tlkj.longquan.update.UpdateParam;

/**
 * Fragment whose views are looked up in initView after the layout is inflated; every field below
 * is null until onActivityCreated runs.
 */
public class SettingFragment extends BaseFragment {
    ListView mListView;
    Button signIn;
    TextView mName;
    TextView mAdd;
    ImageView mAvatar;
    Button exit;

    /**
     * Backing rows for the settings list; the same list object is handed to SettingAdapter, and
     * index 0 (score) and index 5 (cache size) are rewritten in place later.
     */
    List<Setting> mlist = new ArrayList<Setting>();

    SettingAdapter settingAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }


    /**
     * Views can only be looked up here because getView() is non-null once onCreateView has
     * returned; initView must run first so mListView exists before initListView uses it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListView();
        // An empty TextView footer adds a blank row below the settings; its position (8 with all
        // rows present) matches no case in the click switch, so tapping it does nothing.
        TextView mTextView = new TextView(getActivity());
        mListView.addFooterView(mTextView);
    }

    /**
     * Reads the stored user once for the header; the avatar load below reads it again from the
     * database.
     */
    private void initView() {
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
        // Logout removes the stored user, opens the login screen and finishes the host activity so
        // back navigation cannot return here.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User.deleteUser();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        });
        mName.setText(user.name);
        // The address line is the concatenation of xmmc, ldmc, unitid, the literal 单元 and roomid
        // with no separators, e.g. xmmc "P", ldmc "B1", unitid 2, roomid 301 gives "PB12单元301";
        // when xmmc is exactly 游客 the line shows xmmc alone instead.
        mAdd.setText(user.xmmc + user.ldmc + user.unitid + "单元" + user.roomid);
        if (user.xmmc.equals("游客"))
            mAdd.setText(user.xmmc);
        // The avatar URL is the server base plus the stored photo path; if loading fails the
        // launcher icon is shown.
        Picasso.with(getActivity()).load("http://203.0.113.10:9906/" + User.getUserFromDb().photo).error(R.drawable.ic_launcher).into(mAvatar);
        getView().findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("title", "个人设置");
                startActivity(intent);
            }
        });
    }

    /**
     * Builds eight rows in a fixed order whose indexes the click switch below relies on; each
     * row's text is fixed when the row is built, except where later code rewrites it.
     */
    private void initListView() {
        String currentVersion = AndroidUtils.getVersion(getActivity());
        mlist.add(new Setting(R.drawable.jifen, "我的积分：" + User.getUserFromDb().Score));
        mlist.add(new Setting(R.drawable.duihuan, "积分兑换"));
        mlist.add(new Setting(R.drawable.shezhi, "个人设置"));
        mlist.add(new Setting(R.drawable.shezhi2, "添加新项目"));
        mlist.add(new Setting(R.drawable.yaoqing, "邀请家人"));
        // If measuring the cache size throws, the cache row is skipped and only seven rows are
        // added, so every later row sits one position lower than the switch cases.
        try {
            mlist.add(new Setting(R.drawable.qingchu, "清除缓存：" + DataCleanManager.getTotalCacheSize(getActivity())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mlist.add(new Setting(R.drawable.guanyu, "关于我们"));
        mlist.add(new Setting(R.drawable.banben, "当前版本：" + currentVersion));

        settingAdapter = new SettingAdapter(getActivity(), mlist);
        mListView.setAdapter(settingAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        Toast.makeText(getActivity(), "此功能暂未开通...", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Intent profileIntent = new Intent(getActivity(), UserProfileActivity.class);
                        profileIntent.putExtra("title", "个人设置");
                        startActivity(profileIntent);
                        break;
                    case 3:
                        // A STATE of 0 first asks the user to complete their details; any other
                        // value opens the add-project page directly.
                        if (User.getUserFromDb().STATE == 0) {
                            showDialog();
                        } else {
                            Intent intent = new Intent(getActivity(), DefaultWebViewActivity.class);
                            intent.putExtra("title", "添加新项目");
                            intent.putExtra("url", "http://203.0.113.10:9906/Account/Complete.aspx?ukey=" + User.getUserFromDb().uid + "&type=1");
                            // Started on the activity rather than the fragment, so the result for
                            // request code 2008 arrives in the host activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 2008);
                        }
                        break;
                    case 4:
                        Intent inviteIntent = new Intent(getActivity(), InviteFamilyActivity.class);
                        inviteIntent.putExtra("title", "邀请家人");
                        startActivity(inviteIntent);
                        break;
                    case 5:
                        // Clearing runs off the main thread; onPostExecute then measures the cache
                        // again on the main thread and rewrites row 5 so the shown size reflects
                        // what is left.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                DataCleanManager.clearAllCache(getActivity());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                try {
                                    mlist.get(5).content = "清除缓存：" + DataCleanManager.getTotalCacheSize(getActivity());
                                    settingAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.execute();
                        break;
                    case 6:
                        Intent aboutIntent = new Intent(getActivity(), AboutUsActivity.class);
                        aboutIntent.putExtra("title", "关于我们");
                        startActivity(aboutIntent);
                        break;
                    case 7:
                        // Starts an update check with a prompt enabled, then immediately shows the
                        // installed version in a long toast regardless of the check's outcome.
                        HandyUpdate.update(getActivity(),
                                "http://203.0.113.20:9907/app/versionCheck/YOUR_APP_ID",
                                new UpdateParam.Builder(getActivity())
                                        .setUpdatePrompt(true)
                                        .build());
                        String currentVersion = AndroidUtils.getVersion(getActivity());

                        Toast.makeText(getActivity(), "当前版本：" + currentVersion, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Posts a sign-in for the stored user and the saved project id; a response code of "1" toasts
     * success and refreshes the score row, any other non-empty code shows the server message, and
     * an empty code is ignored.
     */
    private void checkIn() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("ukey", User.getUserFromDb().uid);
        requestParams.put("xmid", PreferenceManager.getXMID(getActivity()));
        AsyncHttpHelper.post("Account/sign.ashx", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The null check skips the toast when the response arrives after the fragment has
                // detached from its activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_LONG).show();
                    Log.d("HOMEACTIVITY", "statusCode" + statusCode + "\t\tresponseString" + responseString);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("HOMEACTIVITY", "onSuccess=" + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    String code = jsonObject.optString("code");
                    if (!TextUtils.isEmpty(code)) {
                        if (code.equals("1")) {
                            Toast.makeText(getActivity(), "签到成功...", Toast.LENGTH_SHORT).show();
                            JSONArray result = jsonObject.optJSONArray("result");
                            String score = "";
                            // Only the score of the last element survives the loop, e.g. result
                            // [{"score":"10"},{"score":"15"}] leaves "15"; a missing result array
                            // makes result.length() throw, which the surrounding catch absorbs
                            // silently.
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject mObject = result.optJSONObject(i);
                                score = mObject.optString("score");
                            }
                            if (!TextUtils.isEmpty(score))
                                updateScore(score);
                        } else {
                            String message = jsonObject.optString("message");
                            if (!TextUtils.isEmpty(message))
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Rewrites the text of row 0 in place; the adapter sees the change because it holds the same
     * list.
     */
    private void updateScore(String score) {
        mlist.get(0).content = "我的积分：" + score;
        settingAdapter.notifyDataSetChanged();
    }

    /**
     * One settings row: a drawable resource id and display text, with content left mutable so rows
     * can be updated without rebuilding the list.
     */
    private class Setting {
        Setting(int icon, String content) {
            this.icon = icon;
            this.content = content;
        }

        int icon;
        String content;

    }

    /**
     * Adapter over the fragment's row list that reuses row views through a tag-stored holder.
     */
    private class SettingAdapter extends BaseAdapter {
        protected LayoutInflater mInflater;
        protected List<Setting> mList;
        protected Context mContext;

        private SettingAdapter(Context mContext, List<Setting> list) {
            super();
            this.mContext = mContext;
            this.mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mList = list;
        }

        @Override
        public int getCount() {
            // A null list is reported as zero rows rather than failing.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are only stable while row order does not change.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HoldView holdView;
            // A new row view is inflated and its child views looked up only once; recycled views
            // reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_setting,
                        null);
                holdView = new HoldView(convertView);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }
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
     * Shows a modal prompt with custom cancel and ok buttons; tapping outside does not dismiss it.
     */
    private void showDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .create();
        // The custom layout is set only after show(), because showing an AlertDialog installs its
        // default content, which would otherwise replace the custom view; the default
        // ColorDrawable gives a transparent background behind that layout.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.getWindow().setContentView(R.layout.view_dialog_wanshan);

        dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        // Opens the detail-completion page (type=0, unlike type=1 for adding a project) with the
        // same request code 2008 on the host activity, then closes the dialog.
        dialog.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DefaultWebViewActivity.class);
                intent.putExtra("url", "http://203.0.113.10:9906/Account/Complete.aspx?ukey=" + User.getUserFromDb().uid + "&type=0");
                intent.putExtra("title", "完善个人信息");
                getActivity().startActivityForResult(intent, 2008);
                dialog.dismiss();
            }
        });
    }

}

/*
 * Lets a user with several projects pick one, then fetches that project's user profile and opens
 * the home screen. onCreate reads the projects list, uid and pwd from the intent, and initView
 * adds one radio button per project whose click stores its index in selectNO. The commit button
 * posts uid, the chosen project's id and the first project's province and city. A valid reply
 * saves the returned user locally with those extras, stores the project id in preferences, starts
 * HomeActivity and finishes.
 */
package com.android.tlkj.longquan.ui.other;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.ui.module.login.LoginActivity;
import com.android.tlkj.longquan.ui.module.main.HomeActivity;
import com.android.tlkj.longquan.util.GsonUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 项目选择
 */
public class SelectProjectActivity extends ToolbarActivity {
    private Button mButton;
    private RadioGroup mRadioGroup;
    private List<LoginActivity.Project> projects;
    private String uid;
    private String pwd;
    /**
     * -1 means nothing is chosen yet; any other value is an index into projects.
     */
    private int selectNO = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_project);

        projects = (List<LoginActivity.Project>) getIntent().getSerializableExtra("projects");
        uid = getIntent().getStringExtra("uid");
        pwd = getIntent().getStringExtra("pwd");

        initView();

    }

    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backing out deletes the stored user before closing.
                User.deleteUser();
                finish();
            }
        });
        mButton = (Button) findViewById(R.id.commit_but);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);

        for (int i = 0; i < projects.size(); i++) {
            // Copied into a final local so each listener keeps its own index; e.g. the third
            // button sets selectNO to 2.
            final int finalI = i;
            RadioButton tempButton = new RadioButton(this);

            tempButton.setTextSize(20);
            tempButton.setPadding(80, 0, 0, 0);
            tempButton.setText(projects.get(i).title);
            tempButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectNO = finalI;
                }
            });
            mRadioGroup.addView(tempButton, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        }


        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty projects list no buttons exist, so every tap takes this branch.
                if (selectNO == -1) {
                    Toast.makeText(mContext, "请选择项目...", Toast.LENGTH_LONG).show();
                } else {
                    // 获取个人信息
                    RequestParams params = new RequestParams();
                    params.add("ukey", uid);
                    params.add("xmid", projects.get(selectNO).id);
                    // Province and city always come from the first project, whichever one is
                    // selected.
                    params.add("province", projects.get(0).province);
                    params.add("city", projects.get(0).city);
                    AsyncHttpHelper.post("api/get_users_msg.ashx", params, new ProgressResponseHandler(mContext) {
                        @Override
                        public void onResponseString(String responseString) {
                            User.UserResult userResult = GsonUtils.fromJson(responseString, User.UserResult.class);
                            // A null parse result does nothing at all: no toast and no navigation.
                            if (userResult != null) {
                                if (!userResult.isValid()) {
                                    Toast.makeText(mContext, userResult.message, Toast.LENGTH_LONG).show();
                                } else {
                                    // Each returned user gets pwd and the first project's
                                    // location, and User.deleteUser runs just before its save.
                                    for (int i = 0; i < userResult.list.size(); i++) {
                                        Log.d("LoginActivity", "uid=" + userResult.list.get(i).uid);
                                        Log.d("LoginActivity", "name=" + userResult.list.get(i).name);
                                        User user = userResult.list.get(i);
                                        user.localPwd = pwd;
                                        user.province = projects.get(0).province;
                                        user.city = projects.get(0).city;
                                        User.deleteUser();
                                        user.save();
                                    }
                                    Log.d("LoginActivity", "db=" + User.getUserFromDb().name);

                                    SharedPreferences sp = mContext.getSharedPreferences("xmid", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    // Stored under key xmid in the xmid preferences file; commit
                                    // writes synchronously before HomeActivity starts.
                                    editor.putString("xmid", projects.get(selectNO).id);
                                    editor.commit();


                                    startActivity(new Intent(mContext, HomeActivity.class));
                                    // Finishing removes this screen, so going back from the home
                                    // screen does not return here.
                                    finish();
                                }
                            }
                        }
                    });
                }
            }
        });

    }
}

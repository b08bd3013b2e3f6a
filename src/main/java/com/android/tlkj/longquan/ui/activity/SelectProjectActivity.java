/*
 * Lets the user pick one of the projects passed in from login, then completes sign-in for that
 * project. The project list, uid and password arrive as intent extras, and a radio button is built
 * per project whose click records its index in selectNO. Confirming posts the uid and chosen
 * project to the server, stores the returned user record with the password and region, saves the
 * project id in preferences and opens the home screen. Leaving through the toolbar's navigation
 * button deletes the stored user instead.
 */
package com.android.tlkj.longquan.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.login.LoginActivity;
import com.android.tlkj.longquan.ui.module.main.HomeActivity;
import com.android.tlkj.longquan.util.GsonUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SelectProjectActivity extends ToolbarActivity {

    private List<LoginActivity.Project> projects;

    private RadioGroup mRadioGroup;
    private Button mButton;

    /**
     * Index into projects of the tapped radio button; -1 means nothing has been chosen yet and
     * blocks confirmation.
     */
    private int selectNO=-1;
    private  String uid,pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_project);
        // projects must be non-null and non-empty: initView iterates over it and the request reads
        // province and city from element 0.
        projects= (List<LoginActivity.Project>) getIntent().getSerializableExtra("projects");
        uid=getIntent().getStringExtra("uid");
        pwd=getIntent().getStringExtra("pwd");
        initView();
    }

    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backing out calls User.deleteUser() before closing, rather than keeping whatever
                // user record is stored.
                User.deleteUser();
                SelectProjectActivity.this.finish();
            }
        });
        mButton= (Button) findViewById(R.id.commit_but);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        //增加单选按钮
        for(int i = 0;i<projects.size();i++){
            RadioButton tempButton =new RadioButton(this);
            tempButton.setTextSize(20);
            tempButton.setPadding(80, 0, 0, 0);
            tempButton.setText(projects.get(i).title);
            // Copied to a final local so each listener captures its own index; the listener on the
            // third button sets selectNO to 2.
            final int finalI = i;
            tempButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectNO= finalI;
                }
            });
            mRadioGroup.addView(tempButton,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        //确定
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectNO==-1){
                    Toast.makeText(mContext,"请选择项目...",Toast.LENGTH_LONG).show();
                }
                else {
                    RequestParams params = new RequestParams();
                    params.add("ukey", uid);
                    params.add("xmid",projects.get(selectNO).id);
                    // Province and city always come from the first project, whatever index was
                    // chosen; only xmid follows the selection.
                    params.add("province", projects.get(0).province);
                    params.add("city",projects.get(0).city);
                    // 请求登录
                    AsyncHttpHelper.post("api/get_users_msg.ashx",params , new ProgressResponseHandler(mContext) {
                        @Override
                        public void onResponseString(String responseString) {
                            User.UserResult userResult = GsonUtils.fromJson(responseString, User.UserResult.class);
                            // A response that fails to parse does nothing: no toast is shown and
                            // the screen stays open.
                            if (userResult != null) {
                                if (!userResult.isValid()) {
                                    // 登录失败
                                    Toast.makeText(mContext, userResult.message, Toast.LENGTH_LONG).show();
                                } else {
                                    // 登录成功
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
                                    // The chosen project id is saved under key "xmid" in the
                                    // "xmid" preferences file; commit() writes synchronously
                                    // before the home screen starts.
                                    SharedPreferences sp = mContext.getSharedPreferences("xmid", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("xmid", projects.get(selectNO).id);
                                    editor.commit();
                                    startActivity(new Intent(mContext, HomeActivity.class));
                                    // Finishing removes this picker from the back stack once
                                    // sign-in completes.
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

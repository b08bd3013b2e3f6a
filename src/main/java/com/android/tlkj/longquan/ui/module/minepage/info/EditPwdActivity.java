/*
 * Changes the signed-in user's password. The click handler checks the old password against the
 * locally stored localPwd. It then requires two equal, non-empty new entries before calling
 * modifyPwd. modifyPwd posts the new password to the same update endpoint that EditInfoActivity
 * uses. On success it deletes the stored user and restarts at LoginActivity, so the user must sign
 * in again.
 */
package com.android.tlkj.longquan.ui.module.minepage.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.BaseModel;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.ui.module.login.LoginActivity;
import com.android.tlkj.longquan.util.GsonUtils;
import com.loopj.android.http.RequestParams;

public class EditPwdActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);

        final EditText oldEdit = (EditText) findViewById(R.id.old_pwd);
        final EditText newEdit = (EditText) findViewById(R.id.new_pwd);
        final EditText newEdit2 = (EditText) findViewById(R.id.new_pwd2);
        Button commitBut = (Button) findViewById(R.id.commit_but);

        commitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                User user = User.getUserFromDb();

                String oldPwd = oldEdit.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwd)) {
                    Toast.makeText(mContext, "旧密码不能为空...", Toast.LENGTH_LONG).show();
                } else if (!oldPwd.equals(user.localPwd)) {
                    Toast.makeText(mContext, "旧密码输入错误...", Toast.LENGTH_LONG).show();
                } else {
                    String newPwd = newEdit.getText().toString().trim();
                    String newPwd2 = newEdit2.getText().toString().trim();
                    // Both new fields are trimmed before the comparison and before sending, so "
                    // abc" and "abc" count as equal.
                    if (!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(newPwd2)) {
                        if (newPwd.equals(newPwd2)) {
                            modifyPwd(newPwd);
                        } else {
                            Toast.makeText(mContext, "两次输入的密码不一致...", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "新密码不能为空...", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    private void modifyPwd(String pwd) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        // Posted as pwd alongside ukey, province, city and xmid, matching the fields
        // EditInfoActivity sends with its own key.
        params.put("pwd", pwd);
        params.put("province", User.getUserFromDb().province);
        params.put("city", User.getUserFromDb().city);
        params.put("xmid", PreferenceManager.getXMID(mContext));

        AsyncHttpHelper.post("Account/UserUpdate.ashx", params, new ProgressResponseHandler(mContext) {
            @Override
            public void onResponseString(String responseString) {
                BaseModel baseModel = GsonUtils.fromJson(responseString, BaseModel.class);

                // An unparsable response yields null and is dropped without any feedback.
                if (baseModel != null) {
                    if (baseModel.isValid()) {
                        Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                        // Deleting the stored user means the old localPwd is no longer available
                        // to later checks, so a new login is needed.
                        User.deleteUser();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the whole task, so no profile
                                // screen remains behind LoginActivity; the room change in
                                // EditInfoActivity uses only CLEAR_TOP.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }, 1000);
                    } else {
                        Toast.makeText(mContext, baseModel.message + "", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }
}

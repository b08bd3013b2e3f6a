/*
 * Login screen that checks the typed phone number and password, asks for the phone-state runtime
 * permission through LoginActivityPermissionsDispatcher, and then posts the credentials to the
 * account login handler. init wires every button and, when the save-password preference is on and
 * a stored user exists, fills both fields from that user. On a valid reply each returned user is
 * stored locally with the typed password attached, the first user's xmid goes into its own
 * preferences file, and HomeActivity replaces this screen. showWhy, denied and notAsk are called
 * by the dispatcher, which onRequestPermissionsResult forwards every permission result to.
 */
package com.android.tlkj.longquan.ui.module.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.BaseModel;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.BaseActivity;
import com.android.tlkj.longquan.ui.module.main.HomeActivity;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.util.GsonUtils;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;
import com.yanzhenjie.sofia.Sofia;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Ties login and the three permission callbacks below to READ_PHONE_STATE;
 * LoginActivityPermissionsDispatcher is the class that calls them.
 */
@RuntimePermissions
public class LoginActivity extends BaseActivity {
    private EditText mUserIdEdit, mPwdEdit;
    private ImageView ivClear;
    /**
     * Stored user read once in init; here it only supplies the prefilled id and password.
     */
    private User mUser;
    private CheckBox mSavePwdBox;
    private Project.ProjectResult projectResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes a title extra onto this activity's own launch intent before the layout is set.
        getIntent().putExtra("title", "登 录");
        setContentView(R.layout.activity_login);
        // Lets the layout draw under a transparent status bar.
        Sofia.with(this).invasionStatusBar().statusBarBackground(Color.TRANSPARENT);
        init();
    }

    private void init() {
        mUserIdEdit = findViewById(R.id.name);
        mPwdEdit = findViewById(R.id.pwd);
        ivClear = findViewById(R.id.iv_clear);
        Button login = findViewById(R.id.login);
        mSavePwdBox = findViewById(R.id.save_pwd_check);

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserIdEdit.setText("");
            }
        });
        // The clear icon shows only while the user-id field has focus, so it cannot blank that
        // field while the password is being edited.
        mUserIdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }
        });
        // 登录
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = mUserIdEdit.getText().toString();
                String pwd = mPwdEdit.getText().toString();
                // Emptiness is tested before length, so a blank id gets the empty-field message
                // rather than the 11-digit one.
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pwd)) {
                    Toast.makeText(mContext, "用户名或密码不能为空...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the length is checked: a 10-character id stops here, while any 11-character
                // id goes on to the permission check.
                if (userId.length() != 11) {
                    Toast.makeText(LoginActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Goes through the dispatcher rather than calling login directly, so login
                    // runs only once READ_PHONE_STATE is granted, either at once or after the
                    // system prompt.
                    LoginActivityPermissionsDispatcher.loginWithPermissionCheck(LoginActivity.this, userId, pwd);
                }
            }
        });
        // 忘记密码
        findViewById(R.id.forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DefaultWebViewActivity.class);
                intent.putExtra("title", "忘记密码");
                // Forget-password and register both open the same web view activity with a title
                // and a page address; register also passes isRf false, which this one leaves
                // unset.
                intent.putExtra("url", "http://203.0.113.10:9906/Account/resetpassword.aspx");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
            }
        });
        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DefaultWebViewActivity.class);
                intent.putExtra("title", "注册");
                intent.putExtra("url", "http://203.0.113.10:9906/Account/Register.aspx");
                intent.putExtra("isRf", false);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
            }
        });

        // Prefill needs both the save-password flag and a stored user; otherwise both fields are
        // blanked, so a stored user is ignored while the flag is off.
        boolean isSavePwd = PreferenceManager.isSavePwd(mContext);
        mUser = User.getUserFromDb();
        if (isSavePwd && mUser != null) {
            mSavePwdBox.setChecked(true);
            mUserIdEdit.setText(mUser.uid);
            mPwdEdit.setText(mUser.localPwd);
        } else {
            mSavePwdBox.setChecked(false);
            mUserIdEdit.setText("");
            mPwdEdit.setText("");
        }
    }

    /**
     * Reached only with READ_PHONE_STATE granted, either straight from the dispatcher or from the
     * pending request's grant; uid and pwd are sent as the name and pwd form fields.
     */
    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    void login(final String uid, final String pwd) {
        RequestParams params = new RequestParams();
        params.add("name", uid);
        params.add("pwd", pwd);
        AsyncHttpHelper.post("Account/UserLogin.ashx", params, new ProgressResponseHandler(mContext) {
            @Override
            public void onResponseString(String responseString) {
                // The body is parsed here only to test that it is JSON; if it is not, a no-data
                // toast is shown and nothing else happens.
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                } catch (JSONException ee) {
                    ee.printStackTrace();
                    ToastUtil.show(mContext, R.string.temporarily_no_data);
                    return;
                }
                // A null result from the Gson helper ends the callback with no toast and no
                // navigation.
                final User.UserResult userResult = GsonUtils.fromJson(responseString, User.UserResult.class);
                if (userResult != null) {
                    if (userResult.isValid()) {
                        // For each returned user the typed password is kept as localPwd, and
                        // deleteUser is called before every save.
                        for (int i = 0; i < userResult.list.size(); i++) {
                            Log.d("LoginActivity", "uid=" + userResult.list.get(i).uid);
                            Log.d("LoginActivity", "name=" + userResult.list.get(i).name);
                            User user = userResult.list.get(i);
                            Log.d("===", user.STATE + "");
                            user.localPwd = pwd;
                            Uri.Builder builder = new Uri.Builder();
                            builder.authority(getPackageName()).path("").scheme(User.class.getSimpleName()).build();

                            User.deleteUser();
                            user.save();
                        }
                        Log.d("LoginActivity", "db=" + User.getUserFromDb().name);
                        // The first returned user's xmid is written under key xmid in a private
                        // preferences file also named xmid; commit writes it synchronously before
                        // HomeActivity starts.
                        SharedPreferences sp = mContext.getSharedPreferences("xmid", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("xmid", userResult.list.get(0).xmid);
                        editor.commit();
                        Intent intent = new Intent(mContext, HomeActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
                        // finish removes the login screen so Back from HomeActivity does not come
                        // back to it.
                        finish();
                    } else {
                        // A reply that is not valid shows the server's message and leaves both
                        // fields as typed.
                        ToastUtil.show(mContext, userResult.message);
                    }
                }
            }

            // Base failure handling runs first; String.valueOf turns a null body into the text
            // "null" for the log.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.e("登录返回数据==", String.valueOf(responseString));
            }
        });
    }

    /**
     * Project and its nested ProjectResult describe a project list whose JSON array sits under the
     * result key; in this file they only type the projectResult field.
     */
    public class Project implements Serializable {

        public String id;
        public String province;
        public String city;
        public String title;

        public class ProjectResult extends BaseModel {
            @SerializedName("result")
            public List<Project> list;
        }
    }

    /**
     * Shown when the system says a rationale is due; the single button calls proceed, which asks
     * the system again, and dismissing the dialog any other way calls neither proceed nor cancel.
     */
    @OnShowRationale(Manifest.permission.READ_PHONE_STATE)
    void showWhy(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage("需要提供一条权限才可登录")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .show();
    }

    /**
     * Called after a refusal while the system would still show a rationale, and from the pending
     * request's cancel.
     */
    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    void denied() {
        ToastUtil.show(this, "无此权限将导致无法登录");
    }

    /**
     * Called when a refusal comes with no rationale due, which the dispatcher treats as
     * never-ask-again.
     */
    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    void notAsk() {
        Utils.showAlert(this, "因您拒绝了提供一条权限，所以将无法登录");
    }

    /**
     * Both the base handling and the dispatcher get every result; the dispatcher ignores request
     * codes other than its own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}

/*
 * Edits one profile value or, in visitor mode, collects an owner card number. onCreate picks the
 * mode from the "content" extra. The value "访客到访" saves a 10-character card number and opens
 * VisitorActivity. Any other value prefills the editor and passes the trimmed text to
 * updateUserData. updateUserData posts the text under the parameter name given by the "key" extra.
 * On success it either sends the user back to login (key "room") or returns RESULT_OK, so
 * UserProfileFragment fetches the profile again.
 */
package com.android.tlkj.longquan.ui.module.minepage.info;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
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
import com.android.tlkj.longquan.ui.module.homepage.visitor.VisitorActivity;
import com.android.tlkj.longquan.ui.module.login.LoginActivity;
import com.android.tlkj.longquan.util.GsonUtils;
import com.loopj.android.http.RequestParams;

public class EditInfoActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        final String content = getIntent().getStringExtra("content");
        final EditText editText = (EditText) findViewById(R.id.edit_info);

        Button commitBut = (Button) findViewById(R.id.commit_but);
        // Visitor mode reuses the same editor and button, so the number input type and hint
        // replace whatever the layout set.
        if ("访客到访".equals(content)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setHint("首次使用本功能，请先输入您的业主信息卡号");
            commitBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cardNumber = editText.getText().toString();
                    if (TextUtils.isEmpty(cardNumber)) {
                        Toast.makeText(mContext, "请输入业主信息卡号", Toast.LENGTH_LONG).show();
                    } else if (cardNumber.length() != 10) {
                        Toast.makeText(mContext, "业主信息卡号为10位数字，请核实！", Toast.LENGTH_LONG).show();
                    } else {
                        SharedPreferences sp = mContext.getSharedPreferences("yezhuxinxikahao", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("kahao", cardNumber);
                        // commit() writes synchronously, so the number is stored before
                        // VisitorActivity starts; it is also passed directly as the "kahao" extra.
                        editor.commit();
                        Intent fangkeIntent = new Intent(mContext, VisitorActivity.class);
                        fangkeIntent.putExtra("title","访客到访");
                        fangkeIntent.putExtra("kahao", cardNumber);
                        startActivity(fangkeIntent);
                        // Finishing removes this screen from the back stack, so Back from
                        // VisitorActivity does not return to the card prompt.
                        finish();
                    }
                }
            });
        } else {
            if (!TextUtils.isEmpty(content)) {
                editText.setText(content);
            }

            // The title is the row label set in UserProfileFragment, so only the contact row gets
            // a numeric keyboard.
            if ("联系方式".equals(getIntent().getStringExtra("title"))) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            commitBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimming means input of only spaces counts as empty, and nothing is sent.
                    String data = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(data)) {
                        updateUserData(data);
                    } else {
                        Toast.makeText(mContext, "您还没有输入任何内容...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * 更新用户数据
     */
    private void updateUserData(String data) {
        // Without a "key" extra the method returns silently: no request, no toast, and the screen
        // stays open.
        final String key = getIntent().getStringExtra("key");
        if (TextUtils.isEmpty(key)) return;

        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(mContext));
        params.put("province", User.getUserFromDb().province);
        params.put("city", User.getUserFromDb().city);
        // The changed field is sent under its own name; for example key "tel" with data "5551234"
        // posts tel=5551234 next to ukey, xmid, province and city.
        params.put(key, data);

        AsyncHttpHelper.post("Account/UserUpdate.ashx", params, new ProgressResponseHandler(mContext) {
            @Override
            public void onResponseString(String responseString) {
                BaseModel baseModel = GsonUtils.fromJson(responseString, BaseModel.class);
                // A response that does not parse gives null and is ignored, leaving the screen
                // open with no message.
                if (baseModel != null) {
                    if (baseModel.isValid()) {
                        Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                        // A room change clears the stored user. The success toast stays visible
                        // during the one-second delay, after which LoginActivity opens with
                        // CLEAR_TOP and this screen finishes.
                        if (key.equals("room")) {
                            User.deleteUser();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(mContext, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }, 1000);
                        } else {
                            // RESULT_OK is what UserProfileFragment.onActivityResult checks,
                            // together with EDIT_INFO, before it refreshes the stored user.
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        // Appending "" turns a null message into the text "null" rather than
                        // passing null to makeText.
                        Toast.makeText(mContext, baseModel.message + "", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


}

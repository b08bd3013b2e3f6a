/*
 * Checks a registration form: a phone-number user name, a password typed twice, and an agreement
 * checkbox, with each outcome reported through a short toast. All checks run in the register
 * button's click handler, and the success branch only shows a toast.
 */
package com.android.tlkj.longquan.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.Utils;

public class RegisterActivity extends ToolbarActivity {

    Button mRegister;
    EditText mUserNameEdit, mPasswordEdit, mPassword2Edit;
    CheckBox mCheckBox;
    /**
     * Holds the password read on the latest register click; it is overwritten on every click, even
     * when validation then fails.
     */
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        mRegister = (Button) findViewById(R.id.register);
        mUserNameEdit = (EditText) findViewById(R.id.name);
        mPasswordEdit = (EditText) findViewById(R.id.pwd);
        mPassword2Edit = (EditText) findViewById(R.id.pwd_2);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = mUserNameEdit.getText().toString();
                password = mPasswordEdit.getText().toString();
                String password2 = mPassword2Edit.getText().toString();
                // Checks run in a fixed order and stop at the first failure: empty fields, phone
                // format via Utils.isPhoneNum, matching passwords, then the checkbox. For example,
                // a valid phone number with passwords "abc" and "abd" reports the mismatch even if
                // the box is unchecked, and an empty second field also counts as a mismatch.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                    if (!Utils.isPhoneNum(userName)) {
                        Toast.makeText(RegisterActivity.this, "请输入您的11位手机号", Toast.LENGTH_SHORT).show();
                    } else if (!password.equals(password2)) {
                        Toast.makeText(RegisterActivity.this, "输入的密码不一致...", Toast.LENGTH_SHORT).show();
                    } else if (!mCheckBox.isChecked()) {
                        Toast.makeText(RegisterActivity.this, "请同意《示例公司》用户协议", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, "手机号或密码不能为空...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

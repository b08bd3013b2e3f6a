/*
 * Clicks register after each change and reads the newest toast, so the checks show in order: empty
 * fields, an 11-digit phone, matching passwords, the agreement box, then success.
 */
package com.android.tlkj.longquan.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTest {

    @Test
    public void checksPhonePasswordsAndAgreementBeforeReportingSuccess() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("title", "注册")).setup().get();
        assertEquals("注册", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        EditText phone = activity.findViewById(R.id.name);
        EditText pwd = activity.findViewById(R.id.pwd);
        EditText pwd2 = activity.findViewById(R.id.pwd_2);

        assertEquals("手机号或密码不能为空...", register(activity));
        phone.setText("1380000000");
        pwd.setText("secret");
        assertEquals("请输入您的11位手机号", register(activity));
        phone.setText("13800000009");
        // This differs from the first password only in letter case, which still counts as a
        // mismatch.
        pwd2.setText("secreT");
        assertEquals("输入的密码不一致...", register(activity));
        pwd2.setText("secret");
        assertEquals("请同意《示例公司》用户协议", register(activity));
        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        assertEquals("注册成功", register(activity));
    }

    private static String register(RegisterActivity activity) {
        // If a click shows no toast, this returns the text of the previous one.
        activity.findViewById(R.id.register).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}

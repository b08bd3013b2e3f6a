/*
 * Walks LoginActivity through its checks. Empty fields and a ten-digit phone are refused on the
 * device. A wrong password is refused by the server's reply. The right password opens
 * HomeActivity, stores the new user and the project id 58, and replaces a user saved earlier.
 */
package com.android.tlkj.longquan.ui.module.login;

import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.grant;
import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.launch;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.main.HomeActivity;
import com.android.tlkj.longquan.ui.module.main.HomeActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * Fills both fields and taps login. Checks made on the device show their toast at once, so
     * callers can assert right after.
     */
    private static void logInAs(LoginActivity login, String phone, String pwd) {
        ((EditText) login.findViewById(R.id.name)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd)).setText(pwd);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void anElevenDigitPhoneAndItsPasswordOpenHome() {
        // A user saved beforehand with another uid and project name. The login must replace it,
        // which the home subtitle checks at the end.
        User previous = new User();
        previous.uid = "13900000002";
        previous.xmmc = "旧日小区";
        previous.save();
        grant("android.permission.READ_PHONE_STATE");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        logInAs(login, "", "");
        assertEquals("用户名或密码不能为空...", ShadowToast.getTextOfLatestToast());
        logInAs(login, "1380000000", "123456");
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        logInAs(login, "13800000001", "000000");
        // Only this attempt goes to the server, so the refusal toast is waited for.
        idleUntil("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        logInAs(login, "13800000001", "123456");
        assertEquals(HomeActivity.class.getName(), HomeActivityTest.awaitNext(login).getComponent().getClassName());
        assertEquals("13800000001", User.getUserFromDb().uid);
        assertEquals("58", PreferenceManager.getXMID(login));
        // launch() opens home from the stored data, and its subtitle shows the project the login
        // returned.
        assertEquals("龙泉花园", ((TextView) launch().findViewById(R.id.subTitle)).getText().toString());
    }
}

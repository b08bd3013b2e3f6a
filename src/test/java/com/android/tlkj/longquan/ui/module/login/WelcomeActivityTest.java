/*
 * Covers WelcomeActivity after a resident has logged in. It shows the splash pictures HomeActivity
 * downloaded before, with one dot per page, logs in again silently with the stored phone and
 * password, and its skip text opens HomeActivity. When the silent login is refused, the stored
 * user is deleted, the refusal toast shows and the login screen opens.
 */
package com.android.tlkj.longquan.ui.module.login;

import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.awaitNext;
import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.launch;
import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.main.HomeActivity;
import com.android.tlkj.longquan.util.SPUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Request;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void showsThePicturesHomeFetchedAndLogsTheResidentInAgain() {
        logIn();
        launch();
        // Launching home is what fetches the splash pictures. bagurl1 holds the local path of the
        // first picture, and a non-empty file at that path means its download finished.
        idleUntil("the splash pictures", () -> new File((String) SPUtils.get(RuntimeEnvironment.getApplication(), "bagurl1", "")).length() > 0);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Two pictures give two pager pages and two dots.
        assertEquals(2, ((ViewPager) welcome.findViewById(R.id.load_viewPager)).getAdapter().getCount());
        LinearLayout dots = welcome.findViewById(R.id.ll);
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(2, dots.getChildCount());
        idleUntil("the silent login", () -> standIn.last("Account/UserLogin.ashx") != null);
        Request login = standIn.last("Account/UserLogin.ashx");
        assertEquals("13800000001", login.param("name"));
        assertEquals("123456", login.param("pwd"));

        // The skip text is reached as the second child of the content view.
        TextView skip = (TextView) ((android.view.ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(1);
        assertEquals("跳过", skip.getText().toString());
        skip.performClick();
        assertEquals(HomeActivity.class.getName(), next(welcome).getComponent().getClassName());
    }

    @Test
    public void aRejectedResidentIsSentToLogin() {
        User user = logIn();
        // Changing localPwd makes the silent login send a password the server refuses.
        user.localPwd = "654321";
        user.save();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), awaitNext(welcome).getComponent().getClassName());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(User.getUserFromDb());
        assertTrue(welcome.isFinishing());
    }
}

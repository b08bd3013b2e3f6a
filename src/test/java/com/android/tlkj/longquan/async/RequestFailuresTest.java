/*
 * Checks two failure paths: a list screen opened with no active network, and a login whose request
 * the backend answers by throwing.
 */
package com.android.tlkj.longquan.async;

import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.grant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.housekeeper.build.GatePassActivity;
import com.android.tlkj.longquan.ui.module.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the user sees when a request cannot be made or fails. */
public class RequestFailuresTest extends AppTest {

    @Test
    public void offlineAListIsNotRequestedAndTheUserIsTold() {
        logIn();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a check of the active network reports offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(GatePassActivity.class, new Intent().putExtra("title", "出入证")).setup();
        assertEquals("请检查网络链接...", ShadowToast.getTextOfLatestToast());
        // Neither a loading dialog nor a request to the backend may follow the offline toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(standIn.last("api/get_PassCheck.ashx"));
    }

    @Test
    public void aServerErrorClosesTheLoadingDialogAndTellsTheUser() {
        // The handler throws, so the login request gets no normal reply.
        standIn.route("Account/UserLogin.ashx", r -> {
            throw new IllegalStateException("down");
        });
        // The login screen is given the phone-state permission before it starts.
        grant("android.permission.READ_PHONE_STATE");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.pwd)).setText("123456");
        login.findViewById(R.id.login).performClick();
        // The reply comes in on another thread, so the looper runs until the failure toast shows.
        idleUntil("the failure", () -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the loading dialog that the click opened; it must be closed, and
        // the login screen must stay open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
    }
}

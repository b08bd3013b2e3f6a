/*
 * Runs one choosing flow on two SelectProjectActivity classes, in ui.other and ui.activity, and
 * expects both to behave alike. Submitting with nothing checked gives a toast, and the first
 * project shown is 龙泉花园. Submitting it finishes the screen after HomeActivity is started, xmid 58
 * is stored and a User is saved.
 */
package com.android.tlkj.longquan.ui.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.tlkj.longquan.AppTest;
import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.login.LoginActivity;
import com.android.tlkj.longquan.ui.module.main.HomeActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SelectProjectActivityTest extends AppTest {

    @Test
    public void choosingAProjectStoresTheResidentAndOpensHome() {
        choose(SelectProjectActivity.class);
        choose(com.android.tlkj.longquan.ui.activity.SelectProjectActivity.class);
    }

    private static void choose(Class<? extends Activity> screen) {
        // Both the stored user and the xmid file are reset, so the second screen's results cannot
        // come from the first run.
        User.deleteUser();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("xmid", Context.MODE_PRIVATE).edit().clear().commit();
        // The TypeToken subclass keeps the element type that erasure would lose, so Gson builds
        // Project objects rather than maps.
        ArrayList<LoginActivity.Project> projects = new Gson().fromJson(standIn.table("projects"),
                new TypeToken<ArrayList<LoginActivity.Project>>() { }.getType());
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("title", "选择项目")
                .putExtra("projects", projects).putExtra("uid", "13800000001").putExtra("pwd", "123456")).setup().get();

        activity.findViewById(R.id.commit_but).performClick();
        assertEquals("请选择项目...", ShadowToast.getTextOfLatestToast());
        RadioGroup group = activity.findViewById(R.id.radiogroup);
        assertEquals("龙泉花园", ((RadioButton) group.getChildAt(0)).getText().toString());
        group.getChildAt(0).performClick();
        activity.findViewById(R.id.commit_but).performClick();
        idleUntil("the home screen", activity::isFinishing);

        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("58", context.getSharedPreferences("xmid", Context.MODE_PRIVATE).getString("xmid", ""));
        User user = User.getUserFromDb();
        assertEquals("张三", user.name);
        // localPwd must equal the pwd extra, while name and city are checked against values the
        // test does not pass in.
        assertEquals("123456", user.localPwd);
        assertEquals("济南市", user.city);
    }
}

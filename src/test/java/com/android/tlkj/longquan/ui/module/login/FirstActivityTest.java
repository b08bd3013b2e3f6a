/*
 * Checks FirstActivity's version check on a run where the firstblood flag fb is false. A forced
 * newer version shows a blocking dialog whose negative button closes the screen. An optional newer
 * version and a missing version row both lead on to WelcomeActivity.
 */
package com.android.tlkj.longquan.ui.module.login;

import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.dialog;
import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.awaitNext;
import static com.android.tlkj.longquan.ui.module.main.HomeActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.android.tlkj.longquan.AppTest;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FirstActivityTest extends AppTest {

    @Test
    public void laterRunsCheckTheVersionBeforeTheSplash() throws Exception {
        // Ion's first request loads its classes, and FirstActivity gives the check 1.5 s
        Ion.with(RuntimeEnvironment.getApplication()).load("http://203.0.113.10:9906/api/get_checkversion.ashx?type=1").asString().get();
        // fb set to false in firstblood marks this as a later run, the case in which the version
        // is checked before the splash.
        RuntimeEnvironment.getApplication().getSharedPreferences("firstblood", 0).edit().putBoolean("fb", false).commit();
        JsonObject version = standIn.table("appVersion").get(0).getAsJsonObject();
        // Raising versionCode to 2 on the first appVersion row is what makes the app treat its own
        // version as out of date.
        version.addProperty("versionCode", 2);
        version.addProperty("forceUpdate", true);
        FirstActivity forced = Robolectric.buildActivity(FirstActivity.class).setup().get();
        idleUntil("the forced update", () -> dialog("您必须更新后才可使用") != null);
        // button2 is the dialog's negative button.
        press(dialog("您必须更新后才可使用"), android.R.id.button2);
        assertTrue(forced.isFinishing());

        version.addProperty("forceUpdate", false);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), awaitNext(first).getComponent().getClassName());

        // With row 0 removed the version reply has no row to report, and the splash still opens.
        standIn.table("appVersion").remove(0);
        FirstActivity unpublished = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), awaitNext(unpublished).getComponent().getClassName());
    }
}

package com.android.tlkj.longquan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.tlkj.longquan.data.model.User;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandIn;

/**
 * Base of the app's tests: the backend stand-in runs for each test class and the app reaches it
 * through Android's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected static StandIn standIn;

    @BeforeClass
    public static void startStandIn() {
        standIn = StandIn.start().useAsSystemProxy();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.close();
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after about 30 s. */
    protected static void idleUntil(String what, BooleanSupplier done) {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Stores the seed's demo resident as LoginActivity does after a successful login. */
    protected static User logIn() {
        User user = new Gson().fromJson(standIn.table("users").get(0), User.class);
        user.localPwd = standIn.table("users").get(0).getAsJsonObject().get("password").getAsString();
        User.deleteUser();
        user.save();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("xmid", Context.MODE_PRIVATE).edit().putString("xmid", user.xmid).commit();
        return user;
    }
}

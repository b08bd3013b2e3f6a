package com.android.tlkj.longquan.ui.module.opendoor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tlkj.longquan.AppTest;

import java.lang.reflect.Method;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** The door tab's steps that its tests share: hosting a tab, dialogs, lists, the pull gesture. */
abstract class DoorTest extends AppTest {

    /** Each test starts from the seed. */
    @Before
    public void freshStandIn() {
        standIn.close();
        standIn = StandIn.start().useAsSystemProxy();
    }

    /** Hosts a tab's fragment as HomeActivity does. */
    static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Waits for a showing dialog whose texts include text. */
    static Dialog dialogWith(String text) {
        idleUntil("a dialog with " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** A click; ButterKnife takes the next click only once the main looper has run. */
    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void button(Dialog d, int which) {
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an option in the option picker titled title. */
    static void pick(String title, int index) {
        AlertDialog d = (AlertDialog) dialogWith(title);
        tap(d.getListView(), index);
        button(d, DialogInterface.BUTTON_POSITIVE);
    }

    static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static String item(AdapterView<?> list, int position) {
        return texts(list.getAdapter().getView(position, null, list)).trim();
    }

    /**
     * A finger drawn down from the top of a SwipeRefreshLayout. Its spinner tells the listener when
     * its animation ends, which the draw pass reports and Robolectric's animation runner does not:
     * that end is reported here.
     */
    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 50; y <= 800; y += 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 850, MotionEvent.ACTION_UP, x, 800, 0));
        assertTrue("refreshing", ((SwipeRefreshLayout) v).isRefreshing());
        try {
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (((ViewGroup) v).getChildAt(i) instanceof ImageView) {
                    end.invoke(((ViewGroup) v).getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Runs the app inside Robolectric against the StandIn backend, reached through the system proxy,
 * and captures the first screen that stops starting others. It creates each service declared in
 * the manifest up front and registers its binder, so a bindService call from the app connects. The
 * loop builds the activity named by the launch intent, idles the main looper and follows the next
 * explicit intent that activity starts. When no intent comes, that activity is drawn with any
 * showing dialogs layered over it, then saved, and its visible texts are printed. main only wraps
 * the JUnit run and turns its result into an exit code.
 */
package com.android.tlkj.longquan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/**
 * The start (README): the host's part. Starts the backend stand-in, launches the app's launcher as
 * Android would, follows the screens the app starts until one waits for the user, then saves that
 * screen as target/start.png and prints its texts. Robolectric's sandbox exists only under its JUnit
 * runner, so main() runs this class through JUnit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public final class Start {

    public static void main(String[] args) {
        // A value given on the command line is kept; the property is defaulted only when it is
        // unset.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status 0 means the run passed; 1 means it failed, after the traces above are
        // printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Closing the StandIn at the end of the block shuts it down even when a step throws.
        try (StandIn standIn = StandIn.start().useAsSystemProxy()) {
            Application app = RuntimeEnvironment.getApplication();
            for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                Class<?> type = Class.forName(service.name);
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.name),
                        Robolectric.buildService(type.asSubclass(android.app.Service.class)).create().get().onBind(null));
            }
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = null;
            while (intent != null) {
                System.out.println("start: " + intent.getComponent().getShortClassName());
                // setup() takes the activity through create, start and resume, as a real launch
                // would.
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                intent = null;
                // At most 200 rounds of 50 ms looper time, about 10 s of simulated time, wait for
                // the screen to start another one.
                for (int i = 0; i < 200 && intent == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Thread.sleep(10);
                    // Drains the started intents and skips any without a component, so only
                    // explicit starts are followed, and the first one found ends the drain.
                    for (Intent next; intent == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                        intent = next.getComponent() == null ? null : next;
                    }
                }
            }
            View window = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            window.draw(canvas);
            System.out.println("start: " + screen.getClass().getSimpleName() + " waits for the user; its screen is target/start.png");
            print(window);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    View view = dialog.getWindow().getDecorView();
                    // Dims the whole screen behind each dialog with black at alpha 0x99, about 60
                    // %.
                    canvas.drawColor(0x99000000);
                    canvas.save();
                    // Centres the dialog: with a 720 px wide bitmap and a 600 px wide dialog, it
                    // moves right by 60 px.
                    canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
                    view.draw(canvas);
                    // Restoring undoes the shift, so the next dialog is centred from the origin
                    // again.
                    canvas.restore();
                    print(view);
                }
            }
            save(bitmap, new File("target/start.png"));
        }
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        // Creates the target directory if it is missing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so input fields still show what they ask
            // for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

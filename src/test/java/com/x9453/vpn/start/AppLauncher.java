/*
 * Drives the app from its launcher intent under Robolectric. launch starts that activity through
 * start, then loops: it runs the main looper, starts any activity the current screen asked for,
 * and stops once busy finds no shown progress bar or 20 seconds have passed. print then walks the
 * final window's view tree and writes the text of each shown, non-empty TextView. busy and print
 * both recurse through ViewGroup children and skip any view that is not shown.
 */
package com.x9453.vpn.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test (surefire skips the name): runs the app from the manifest's launcher, follows the
 * screens it opens until one is idle, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity, and start builds that activity
        // from the class name the intent carries.
        Activity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // This is a wall-clock cap of 20 s. When it runs out, the loop simply ends and the current
        // screen is printed, even if it is still loading.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // Idling runs the work posted to the main thread, so activity starts and finished
            // callbacks become visible to the checks below.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, such as an implicit browser view, is not followed. The
            // loop then only asks whether the current screen is busy.
            if (next != null && next.getComponent() != null) {
                activity = start(next);
            } else if (!busy(activity.getWindow().getDecorView())) {
                break;
            } else {
                // The sleep gives threads off the main looper real time to finish before the next
                // idle.
                Thread.sleep(50);
            }
        }
        System.out.println("[app] " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("[app] starting " + intent.getComponent().getClassName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and visible, so the decor view that busy and print read
        // already exists.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A progress bar that shows means the screen is still loading. */
    private static boolean busy(View view) {
        // isShown is false if the view or any ancestor is hidden, so a progress bar inside a
        // hidden container does not count as loading.
        if (!view.isShown()) return false;
        if (view instanceof ProgressBar) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (busy(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        // TextViews with empty text are skipped, so only content the screen actually shows gets
        // printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}

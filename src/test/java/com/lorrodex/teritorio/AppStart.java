/*
 * Boots MainActivity under Robolectric against StandIn's game server and follows the activities
 * the app starts by itself until none has started for 100 rounds in a row, then prints the last
 * screen's class and visible texts. Each round idles the main looper and checks the application's
 * queue of started activities. A new intent is built into a live activity, has its sounds reported
 * as loaded if it is a BaseActivity, and resets the quiet counter. print walks the view tree depth
 * first, skipping hidden subtrees.
 */
package com.lorrodex.teritorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.splash.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): runs the app as a new install from its launcher against the
 * stand-in server, follows the screens it opens on its own, and prints the one it reaches with
 * the texts and buttons on it. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        // server() also resets the server and the app's singletons, so it must run before
        // MainActivity is built.
        System.out.println("Stand-in game server at " + StandIn.server().url());
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a 20 ms sleep per round, 100 quiet rounds take about two seconds of real time
        // without a new screen.
        for (int quietRounds = 0; quietRounds < 100; quietRounds++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are skipped and do not reset the counter.
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
                if (screen instanceof BaseActivity) {
                    // Reports each of the screen's sound ids as loaded to its sound pool.
                    StandIn.soundsLoaded((BaseActivity) screen);
                }
                quietRounds = 0;
            }
            Thread.sleep(20);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A component naming a class that cannot be found stops the run.
            throw new AssertionError(e);
        }
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden group's whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A TextView is marked as a button when it is a Button or is clickable; a TextView
            // with empty text falls through to the content-description check.
            System.out.println((view instanceof Button || view.isClickable() ? "  [button] " : "  ") + ((TextView) view).getText());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            System.out.println("  [button] " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

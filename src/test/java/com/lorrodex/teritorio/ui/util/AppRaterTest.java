/*
 * Exercises AppRater.maybeShowRateDialog on a bare AppCompatActivity, whose state lives in the
 * "com.lorrodex.teritorio.app_rater" shared preferences. Tests write the launch count and the
 * first launch date there directly, then check whether a dialog appears and what its buttons do.
 * They also check that after either answer no later call shows it.
 */
package com.lorrodex.teritorio.ui.util;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.dialogTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.lorrodex.teritorio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    @Test
    public void theRatePromptComesAfterFifteenLaunchesOverThreeDaysAndOnlyUntilAnswered() {
        AppCompatActivity map = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Fifteen calls on a fresh install give no dialog, because the first launch date is still
        // recent.
        for (int launch = 1; launch <= 15; launch++) {
            AppRater.maybeShowRateDialog(map);
        }
        assertNull(ShadowDialog.getLatestDialog());

        // Backdates the first launch by 3 × 86,400,000 ms, which is 259,200,000 ms or three days,
        // so the next call meets the time rule.
        map.getSharedPreferences("com.lorrodex.teritorio.app_rater", 0).edit()
                .putLong("first_launch_date", System.currentTimeMillis() - 3 * 86400000L).commit();
        AppRater.maybeShowRateDialog(map);
        await(() -> dialogTexts().contains("Rate"));
        // Runs the pending main-looper tasks before the dialog's button is looked up and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_action).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.lorrodex.teritorio", store.getDataString());

        // reset forgets the shown dialog, so getLatestDialog stays null unless the next call opens
        // a new one.
        ShadowDialog.reset();
        AppRater.maybeShowRateDialog(map);
        assertNull(ShadowDialog.getLatestDialog());
        // Rating stores do_not_show_again as true, which keeps the prompt from returning.
        assertTrue(map.getSharedPreferences("com.lorrodex.teritorio.app_rater", 0).getBoolean("do_not_show_again", false));
    }

    @Test
    public void declinedTheRatePromptComesNoMore() {
        AppCompatActivity map = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With 14 launches stored and the date three days back, this single call is enough to show
        // the prompt.
        map.getSharedPreferences("com.lorrodex.teritorio.app_rater", 0).edit().putLong("launch_count", 14)
                .putLong("first_launch_date", System.currentTimeMillis() - 3 * 86400000L).commit();
        AppRater.maybeShowRateDialog(map);
        await(() -> dialogTexts().contains("Rate"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        // Unlike Rate, Cancel starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ShadowDialog.reset();
        AppRater.maybeShowRateDialog(map);
        assertNull(ShadowDialog.getLatestDialog());
    }
}

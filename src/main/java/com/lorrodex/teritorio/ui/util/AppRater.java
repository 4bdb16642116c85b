/*
 * Counts app launches in a private preferences file and, once enough launches and days since the
 * first recorded launch have passed, shows a non-cancelable rating dialog. maybeShowRateDialog
 * updates the count and first-launch time through one editor and hands that same editor to
 * showRateDialog before applying it. Either dialog button then sets the do-not-show flag and
 * commits through that editor, so every later check returns at once.
 */
package com.lorrodex.teritorio.ui.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.util.IntentHelper;

public class AppRater {

    public static void maybeShowRateDialog(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("com.lorrodex.teritorio.app_rater", 0);
        // Once either dialog button has set this flag, every later call returns here without
        // counting the launch.
        if (prefs.getBoolean("do_not_show_again", false)) {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        // The stored count defaults to 0, so the first call stores 1.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        // Get date of first launch
        Long dateFirstLaunch = prefs.getLong("first_launch_date", 0);
        // A stored 0 means no first launch was recorded, so the current time is saved and the
        // 3-day window starts from it.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("first_launch_date", dateFirstLaunch);
        }

        // Wait at least n days and a number of launches before asking to rate
        if (launchCount >= 15 && System.currentTimeMillis() >= dateFirstLaunch +
                (3 * 86400000)) { // 3 days in milliseconds

            // Example: on the 15th launch, with the first launch recorded 259,200,000 ms ago or
            // earlier, the dialog is shown.
            showRateDialog(context, editor);
        }

        // Writes the new count and first-launch time asynchronously; the dialog's buttons later
        // commit their flag through this same editor.
        editor.apply();
    }

    private static void showRateDialog(Context context, final SharedPreferences.Editor editor) {

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.DialogTheme)
                .setView(R.layout.dialog_rate_app).create();
        // Back presses and outside taps cannot close the dialog, so it only closes through the two
        // buttons, and both set the flag.
        dialog.setCancelable(false);
        // The buttons are looked up in onShow, after the dialog's custom layout is in place.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                final AlertDialog dialog = (AlertDialog) dialogInterface;

                // Rate sets the flag, commits it synchronously, dismisses the dialog and then
                // opens this app's store page through IntentHelper.
                dialog.findViewById(R.id.rate_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (editor != null) {
                            editor.putBoolean("do_not_show_again", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                        IntentHelper.openLink(view.getContext(), "market://details?id=com.lorrodex.teritorio");
                    }
                });

                // Declining also sets the flag, so the prompt is never shown again either way.
                dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (editor != null) {
                            editor.putBoolean("do_not_show_again", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });


            }
        });

        // Goes through UiUtils.showDialog so the dialog keeps the immersive full-screen flags.
        UiUtils.showDialog(dialog);
    }
}

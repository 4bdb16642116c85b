package com.lorrodex.teritorio.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Scanner;

/** What a user does on the core screens: tap a text shown on screen, tap a dialog's button. */
public final class CoreSteps {

    /** Taps the clickable view (or its nearest clickable parent) that shows this text. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button with this id in the dialog shown last (and lets the tap's work run). */
    public static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The link in the last mail the game's server sent to this address. */
    public static String mailedLink(String to) {
        try {
            URL url = new URL(System.getProperty("teritorio.api.url") + "standin/mail?to=" + URLEncoder.encode(to, "UTF-8"));
            try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
                return in.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Google's sign-in screen, started by the screen, returns this signed-in account. */
    public static void googleSignsIn(Activity screen, String idToken) {
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent result = new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.create("id-" + idToken, idToken, null, null, null,
                        Long.MAX_VALUE / 1000, "account-" + idToken, new HashSet<Scope>()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, result);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.lorrodex.teritorio.ui.clan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** What a player does on the clan, search, quest and feed screens. */
public final class ClanSteps {

    /** A seeded player signed in, with the player the server sends cached as the map leaves it. */
    public static User player(String token) {
        StandIn.signedIn(token);
        final User[] me = new User[1];
        ApiClient.getService().getMe().subscribe(response -> me[0] = response.body());
        StandIn.await(() -> me[0] != null);
        CacheManager.getInstance().setUser(me[0]);
        return me[0];
    }

    /** Waits for the screen the app starts next and checks its type, without starting it. */
    public static Intent started(Class<? extends Activity> type) {
        final Intent[] started = new Intent[1];
        StandIn.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Waits until the screen shows all these texts. */
    public static void see(Activity screen, String... wanted) {
        try {
            StandIn.await(() -> Arrays.stream(wanted).allMatch(StandIn.texts(screen)::contains));
        } catch (AssertionError e) {
            throw new AssertionError("wanted " + Arrays.toString(wanted) + " in\n" + StandIn.texts(screen));
        }
    }

    /** Taps the clickable view (or its nearest clickable parent) showing this text. */
    public static void tap(View root, String text) {
        // the screen draws what it shows, once its reply is in, before the player can tap it
        shadowOf(Looper.getMainLooper()).idle();
        final View[] found = new View[1];
        try {
            StandIn.await(() -> (found[0] = find(root, text)) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no view shows " + text + " in\n" + StandIn.texts(root));
        }
        View view = found[0];
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the view once the screen has drawn it. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    /** Picks the item with this text in a spinner, once. */
    public static void choose(View spinner, String item) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < ((Spinner) spinner).getCount(); i++) {
            if (item.equals(((Spinner) spinner).getItemAtPosition(i))) {
                // as a tap: setSelection(i) would tell the listener twice
                ((Spinner) spinner).setSelection(i, false);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    /** Taps an option of the popup shown last. */
    public static void option(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(popup.getContentView(), text);
    }

    /** Confirms the dialog shown last. */
    public static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
    }

    public static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

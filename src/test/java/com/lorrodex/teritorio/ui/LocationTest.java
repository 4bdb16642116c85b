/*
 * Tests of how location-driven screens react to the device's location: a mocked fix on
 * FieldSingleActivity, a LocationActivity, and location switched off or refused on
 * ChooseClubActivity. mockedFix feeds a fix straight into onLocationChanged, with no provider
 * involved. dialogShowing finds the dialog currently on screen that shows a given text. Each test
 * runs against a freshly set up server and closes everything afterwards.
 */
package com.lorrodex.teritorio.ui;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.CoreSteps.click;
import static com.lorrodex.teritorio.ui.CoreSteps.nextIntent;
import static com.lorrodex.teritorio.ui.CoreSteps.onServer;
import static com.lorrodex.teritorio.ui.CoreSteps.signedInAs;
import static com.lorrodex.teritorio.ui.CoreSteps.tap;
import static com.lorrodex.teritorio.ui.CoreSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.ui.clubs.ChooseClubActivity;
import com.lorrodex.teritorio.ui.fields.FieldSingleActivity;
import com.lorrodex.teritorio.ui.map.MapSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** LocationActivity: what it does with the device's fixes. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Before
    public void server() {
        // Runs before every test, so the server data, including the cheater report count, starts
        // fresh each time.
        StandIn.server();
    }

    @After
    public void close() {
        // Runs after every test, so nothing from one test carries into the next.
        StandIn.closeAll();
    }

    /**
     * Builds a GPS fix at 41.0, 28.9 marked as mock and delivers it as if the system had. The
     * latitude 41.0 is what the test later expects as the app's location.
     */
    private static void mockedFix(LocationActivity screen) {
        Location location = new Location("gps");
        location.setLatitude(41.0);
        location.setLongitude(28.9);
        location.setMock(true);
        screen.onLocationChanged(location);
    }

    @Test
    public void aMockedLocationIsReportedOnceADayAndTakenAsTheLocation() {
        signedInAs("veteran-token");
        FieldSingleActivity screen = MapSteps.open(FieldSingleActivity.class, new Intent(App.getInstance(), FieldSingleActivity.class)
                .putExtra("latitude", 41.012).putExtra("longitude", 28.97), 41.01, 28.97);
        // There is no report on the server before the fix, so the count of 1 afterwards can only
        // come from this mocked fix.
        assertFalse(onServer("veteran-token").has("cheaterReports"));
        mockedFix(screen);
        // The report goes out asynchronously. The cheat_last_sent preference appearing is the sign
        // that it was sent and its time recorded.
        await(() -> PreferenceManager.getDefaultSharedPreferences(screen).contains("cheat_last_sent"));
        assertEquals(1, onServer("veteran-token").get("cheaterReports").getAsInt());
        // A mocked fix is still taken as the app's location, so the latitude is exactly 41.0.
        assertEquals(41.0, App.getInstance().getLocation().getLatitude(), 0);

        // A second mocked fix on the same day. Idling the main looper lets any pending work run,
        // and a count still at 1 shows that only one report a day is sent.
        mockedFix(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, onServer("veteran-token").get("cheaterReports").getAsInt());
    }

    /** The dialog on screen that shows the text (Play services' own error dialog may be shown over it). */
    private static Dialog dialogShowing(String text) {
        // Looks through every dialog shown so far and takes the first that is still showing with
        // the text. Fails with AssertionError when none matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    @Test
    public void withLocationOffTheScreenAsksToOpenTheSettingsOrLeave() {
        // Location is switched off in the secure settings before the screen is built, so its first
        // check finds it off.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        ChooseClubActivity clubs = Robolectric.buildActivity(ChooseClubActivity.class).setup().get();
        click(dialogShowing("Location is turned off. Turn it on to play.").findViewById(R.id.confirm_btn));
        // Confirming must open the system location settings. The intent is checked by its action
        // only, since it targets no app class.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextIntent(null).getAction());
        // onResume is called by hand, as on returning from settings. Location is still off, so the
        // same dialog must show again, and cancelling it finishes the screen.
        clubs.onResume();
        click(dialogShowing("Location is turned off. Turn it on to play.").findViewById(R.id.cancel_btn));
        assertTrue(clubs.isFinishing());
    }

    @Test
    public void aRefusedLocationIsExplainedAndAskedForAgain() {
        ChooseClubActivity clubs = Robolectric.buildActivity(ChooseClubActivity.class).setup().get();
        await(() -> texts(clubs).contains("Anatolia United"));
        tap(clubs.findViewById(R.id.front_list), "Anatolia United");
        // Choosing a club and confirming makes the screen ask for location permission with request
        // code 12.
        tapInDialog(R.id.confirm_btn);
        ShadowActivity.PermissionsRequest asked = shadowOf(clubs).getLastRequestedPermission();
        assertEquals(12, asked.requestCode);
        // With the rationale flag set for fine location, the denial below leads to the explanation
        // dialog instead of the screen giving up.
        shadowOf(clubs.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // One result per requested permission, all denied.
        clubs.onRequestPermissionsResult(12, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        click(dialogShowing("The game needs your location to find the fields around you.").findViewById(R.id.confirm_btn));
        // A new request object with the same code 12 shows that confirming the explanation asked
        // for the permission again.
        assertNotSame(asked, shadowOf(clubs).getLastRequestedPermission());
        assertEquals(12, shadowOf(clubs).getLastRequestedPermission().requestCode);
    }
}

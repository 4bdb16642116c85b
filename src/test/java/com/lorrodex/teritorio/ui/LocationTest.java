package com.lorrodex.teritorio.ui;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.ui.CoreSteps.onServer;
import static com.lorrodex.teritorio.ui.CoreSteps.signedInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.ui.fields.FieldSingleActivity;
import com.lorrodex.teritorio.ui.map.MapSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LocationActivity: what it does with the device's fixes. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Before
    public void server() {
        StandIn.server();
    }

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
        assertFalse(onServer("veteran-token").has("cheaterReports"));
        mockedFix(screen);
        await(() -> PreferenceManager.getDefaultSharedPreferences(screen).contains("cheat_last_sent"));
        assertEquals(1, onServer("veteran-token").get("cheaterReports").getAsInt());
        assertEquals(41.0, App.getInstance().getLocation().getLatitude(), 0);

        mockedFix(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, onServer("veteran-token").get("cheaterReports").getAsInt());
    }
}

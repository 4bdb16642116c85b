/*
 * Opens MapDialogActivity the way the territories list does, with the server's copy of a Field
 * parcelled under "field" and the device at 41.008, 28.9735, for the veteran account. open waits
 * until the map camera targets the field's centre and the close button shows. The tests then tap
 * field markers through MapSteps.tapField and read started activities and finishing state.
 */
package com.lorrodex.teritorio.ui.map;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.ui.map.MapSteps.assertOwner;
import static com.lorrodex.teritorio.ui.map.MapSteps.confirm;
import static com.lorrodex.teritorio.ui.map.MapSteps.dialogShows;
import static com.lorrodex.teritorio.ui.map.MapSteps.field;
import static com.lorrodex.teritorio.ui.map.MapSteps.tapField;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.ui.fields.FieldSingleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "show on map" dialog for one field. */
@RunWith(RobolectricTestRunner.class)
public class MapDialogTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** The dialog as the territories list opens it for the player's field at the centre. */
    static MapDialogActivity open(double latitude, double longitude) {
        MapSteps.player("veteran-token");
        // The field is fetched from the server by its centre, so the extra carries the server's
        // current copy.
        Intent intent = new Intent(App.getInstance(), MapDialogActivity.class).putExtra("field", field(latitude, longitude));
        MapDialogActivity screen = MapSteps.open(MapDialogActivity.class, intent, 41.008, 28.9735);
        BaseMapFragment map = MapSteps.map(screen);
        // Compared exactly: the camera target must equal the field's centre as passed, not merely
        // lie near it.
        await(() -> map.map.getCameraPosition().target.getLatitude() == latitude);
        assertEquals(longitude, map.map.getCameraPosition().target.getLongitude(), 0);
        assertTrue(screen.findViewById(R.id.close_btn).isShown());
        return screen;
    }

    @Test
    public void tappingTheShownFieldClosesTheDialog() {
        MapDialogActivity screen = open(41.008, 28.974);
        tapField(MapSteps.map(screen), 41.008, 28.974);
        // Tapping the field the dialog shows only closes it; no activity is started.
        assertTrue(screen.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anotherOwnedFieldOpensAndAFreeOneIsOccupied() {
        MapDialogActivity screen = open(41.008, 28.974);
        BaseMapFragment map = MapSteps.map(screen);
        // The free neighbour at 41.008, 28.9735 is offered for 100; after occupying it, veteran
        // owns it and the dialog stays open.
        tapField(map, 41.008, 28.9735);
        dialogShows("Occupy for 100");
        confirm();
        await(() -> field(41.008, 28.9735).getOwner() != null);
        assertOwner("veteran", field(41.008, 28.9735));
        assertFalse(screen.isFinishing());

        // Moving the camera to another of veteran's fields and tapping it opens that field's
        // screen and finishes the dialog.
        map.moveCamera(41.012, 28.97);
        tapField(map, 41.012, 28.97);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FieldSingleActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}

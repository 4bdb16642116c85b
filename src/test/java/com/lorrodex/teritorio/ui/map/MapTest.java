package com.lorrodex.teritorio.ui.map;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.next;
import static com.lorrodex.teritorio.ui.map.MapSteps.assertOwner;
import static com.lorrodex.teritorio.ui.map.MapSteps.click;
import static com.lorrodex.teritorio.ui.map.MapSteps.confirm;
import static com.lorrodex.teritorio.ui.map.MapSteps.dialogShows;
import static com.lorrodex.teritorio.ui.map.MapSteps.field;
import static com.lorrodex.teritorio.ui.map.MapSteps.map;
import static com.lorrodex.teritorio.ui.map.MapSteps.me;
import static com.lorrodex.teritorio.ui.map.MapSteps.see;
import static com.lorrodex.teritorio.ui.map.MapSteps.tapField;
import static com.lorrodex.teritorio.ui.map.MapSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.ui.search.SearchActivity;
import com.lorrodex.teritorio.ui.fields.FieldSingleActivity;
import com.lorrodex.teritorio.ui.map.marker.FieldMarker;
import com.mapbox.mapboxsdk.camera.CameraPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The main map: fields around the player, occupying, opening a field, gold, nearest fields. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        MapSteps.closeAll();
    }

    /** The map as the launcher opens it, once its intro has brought in the bars and buttons. */
    private static MapActivity open() {
        MapSteps.player("raven-token");
        MapActivity screen = MapSteps.open(MapActivity.class, null, 41.02, 28.98);
        await(() -> screen.findViewById(R.id.fab_search).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void aFreeFieldIsOccupiedFromTheMap() {
        BaseMapFragment map = map(open());
        tapField(map, 41.02, 28.98);
        dialogShows("Occupy for 100");
        confirm();
        await(() -> ShadowToast.getLatestToast() != null);
        assertOwner("raven", field(41.02, 28.98));
        assertEquals(900, me().getTokens());
    }

    @Test
    public void anotherPlayersFieldOpensOnTap() {
        BaseMapFragment map = map(open());
        tapField(map, 41.012, 28.97);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FieldSingleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(41.012, opened.getDoubleExtra("latitude", 0), 0);
        assertEquals(28.97, opened.getDoubleExtra("longitude", 0), 0);
    }

    @Test
    public void goldIsCollectedAndAWatchedVideoAddsMore() {
        MapActivity screen = open();
        map(screen);
        click(screen, R.id.actionbar_collect_gold_item);
        see(screen, "1250");
        tapInDialog(R.id.dialog_reward_video_watch);
        await(() -> "You got 50 gold".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1300, me().getTokens());
    }

    @Test
    public void theNearestFieldButtonsMoveTheCamera() {
        MapActivity screen = open();
        BaseMapFragment map = map(screen);
        click(screen, R.id.fab_field_nearest_occupied);
        await(() -> map.map.getCameraPosition().target.getLatitude() == 41.014);
        assertEquals(28.968, map.map.getCameraPosition().target.getLongitude(), 0);
        StandIn.fix(screen, 41.0201, 28.9821);
        click(screen, R.id.fab_field_nearest_free);
        await(() -> map.map.getCameraPosition().target.getLatitude() != 41.014);
        CameraPosition camera = map.map.getCameraPosition();
        assertEquals(null, field(camera.target.getLatitude(), camera.target.getLongitude()).getOwner());
        assertEquals(0.0005, Math.hypot(camera.target.getLatitude() - 41.02, camera.target.getLongitude() - 28.982), 0.00001);
    }

    @Test
    public void searchResultsMoveTheMapOrOpenThePlayerAndBackAsksBeforeLeaving() {
        MapActivity screen = open();
        BaseMapFragment map = map(screen);
        click(screen, R.id.fab_search);
        ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 41.014).putExtra("longitude", 28.968));
        await(() -> map.map.getCameraPosition().target.getLatitude() == 41.014);
        shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("user", MapSteps.me()));
        assertEquals(100, shadowOf(screen).getNextStartedActivity().getLongExtra("userId", 0));

        click(screen, R.id.nav_clan);
        assertEquals("Steppe Riders", ((Clan) shadowOf(screen).getNextStartedActivity().getParcelableExtra("clan")).getName());

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialogShows("Leave?");
        confirm();
        assertTrue(screen.isFinishing());
    }
}

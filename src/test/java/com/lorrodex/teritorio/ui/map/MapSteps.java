package com.lorrodex.teritorio.ui.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.LocationActivity;
import com.lorrodex.teritorio.ui.map.marker.FieldMarker;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** What a player does on the map, field, player and attack screens, and what the server then holds. */
public final class MapSteps {

    /** A seeded player signed in, with the server's copy cached as the launcher leaves it. */
    public static User player(String token) {
        StandIn.signedIn(token);
        User me = call(() -> ApiClient.getService().getMe().blockingGet().body());
        CacheManager.getInstance().setUser(me);
        return me;
    }

    /** The screen started as the app starts it, with the device at the point (known from the screen before). */
    public static <T extends LocationActivity> T open(Class<T> type, android.content.Intent intent, double latitude, double longitude) {
        android.location.Location location = new android.location.Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        App.getInstance().setLocation(location);
        T screen = Robolectric.buildActivity(type, intent == null ? new android.content.Intent(App.getInstance(), type) : intent).setup().get();
        StandIn.fix(screen, latitude, longitude);
        if (!(screen instanceof MapDialogActivity)) {
            // the dialog loads no sounds
            StandIn.soundsLoaded(screen);
        }
        return screen;
    }

    /** The map of a screen once it shows fields. */
    public static BaseMapFragment map(FragmentActivity screen) {
        StandIn.await(() -> map(screen, false) != null);
        return map(screen, false);
    }

    private static BaseMapFragment map(FragmentActivity screen, boolean any) {
        BaseMapFragment map = (BaseMapFragment) screen.getSupportFragmentManager().findFragmentById(
                screen instanceof MapDialogActivity ? R.id.main_content : R.id.map_holder);
        return map != null && map.map != null && !map.fieldMarkers.isEmpty() ? map : null;
    }

    /** Taps the map where the field with this centre is drawn. */
    public static void tapField(BaseMapFragment map, double latitude, double longitude) {
        StandIn.await(() -> marker(map, latitude, longitude) != null);
        View view = map.map.getMarkerViewManager().getView(marker(map, latitude, longitude));
        float x = view.getX() + view.getMeasuredWidth() / 2f;
        float y = view.getY() + view.getMeasuredHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static FieldMarker marker(BaseMapFragment map, double latitude, double longitude) {
        for (FieldMarker marker : map.fieldMarkers) {
            if (marker.getField().getCenterLatitude() == latitude && marker.getField().getCenterLongitude() == longitude) {
                return marker;
            }
        }
        return null;
    }

    /** Confirms the dialog shown last. */
    public static void confirm() {
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
    }

    /** Taps the view with this id in the dialog shown last. */
    public static void tapInDialog(int id) {
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** Types the text into the field with this id in the dialog shown last. */
    public static void typeInDialog(int id, String text) {
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    /** Taps the view. */
    public static void click(View view) {
        StandIn.clickable();
        view.performClick();
    }

    public static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    /** The field as the server now has it. */
    public static Field field(double latitude, double longitude) {
        return call(() -> ApiClient.getService().getFieldById(latitude + "," + longitude).blockingGet().body());
    }

    /** The signed-in player as the server now has him. */
    public static User me() {
        return call(() -> ApiClient.getService().getMe().blockingGet().body());
    }

    /** Waits for the screen to show the text. */
    public static void see(Activity screen, String text) {
        try {
            StandIn.await(() -> StandIn.texts(screen).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("wanted " + text + " in\n" + StandIn.texts(screen));
        }
    }

    /** Waits for the dialog shown last to show the text. */
    public static void dialogShows(String text) {
        try {
            StandIn.await(() -> StandIn.dialogTexts().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("wanted " + text + " in dialog\n" + StandIn.dialogTexts());
        }
    }

    public static void assertOwner(String username, Field field) {
        assertEquals(username, field.getOwner() == null ? null : field.getOwner().getUsername());
    }

    /** The stand-in server's bootstrap values, which a test changes as the server would hold them. */
    public static com.google.gson.JsonObject bootstrap(standin.server.GameServer server) {
        return state(server).getAsJsonObject("bootstrap");
    }

    /** The running upgrade (e.g. "protectionActivation") of the seeded field with this id ends in a few seconds. */
    public static void endsIn(standin.server.GameServer server, long fieldId, String upgrade, int seconds) {
        for (com.google.gson.JsonElement field : state(server).getAsJsonArray("fields")) {
            if (field.getAsJsonObject().get("id").getAsLong() == fieldId) {
                field.getAsJsonObject().addProperty(upgrade, java.time.Instant.now().plusSeconds(seconds).toString());
            }
        }
    }

    public static com.google.gson.JsonObject state(standin.server.GameServer server) {
        try {
            java.lang.reflect.Field state = standin.server.GameServer.class.getDeclaredField("state");
            state.setAccessible(true);
            return (com.google.gson.JsonObject) state.get(server);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs a request off the main thread (its answer is handed to the main thread). */
    public static <T> T call(Callable<T> request) {
        final Object[] result = new Object[1];
        Thread thread = new Thread(() -> {
            try {
                result[0] = request.call();
            } catch (Exception e) {
                result[0] = e;
            }
        });
        thread.start();
        StandIn.await(() -> !thread.isAlive());
        if (result[0] instanceof Exception) {
            throw new AssertionError((Exception) result[0]);
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }
}

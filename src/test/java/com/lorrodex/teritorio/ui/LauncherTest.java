/*
 * Robolectric tests that start MainActivity in different account states and check which screen it
 * hands over to. Sign-in state, training mode and any stored registration are set before the
 * activity is built, because the launcher reads them during setup. Each test then names the
 * screens it expects, in order, with next, and afterwards checks what the launcher left in
 * CacheManager. The last test points the API at an unreachable address to bring up the retry
 * dialog, then restores the address.
 */
package com.lorrodex.teritorio.ui;

import static com.lorrodex.teritorio.StandIn.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.Singletons;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.RegistrationRequest;
import com.lorrodex.teritorio.ui.clubs.ChooseClubActivity;
import com.lorrodex.teritorio.ui.map.MapActivity;
import com.lorrodex.teritorio.ui.map.TrainingMapActivity;
import com.lorrodex.teritorio.ui.register.RegisterActivity;
import com.lorrodex.teritorio.ui.splash.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void server() {
        // Runs before every test, so each one starts against a newly set up server.
        StandIn.server();
    }

    @After
    public void close() {
        // Runs after every test, so what one test opened does not carry into the next.
        StandIn.closeAll();
    }

    @Test
    public void aNewPlayerReachesClubChoice() {
        // With nobody signed in, the launcher should go to club choice. The club list arrives
        // later than setup, so its text is awaited instead of asserted.
        Robolectric.buildActivity(MainActivity.class).setup();
        ChooseClubActivity clubs = next(ChooseClubActivity.class);
        StandIn.await(() -> StandIn.texts(clubs).contains("Bosphorus Eagles"));
    }

    @Test
    public void aPlayerInTrainingReachesTheTrainingMap() {
        // The token belongs to a player in training, so the launcher must load that user into
        // CacheManager and switch training mode on.
        StandIn.signedIn("trainee-token");
        Robolectric.buildActivity(MainActivity.class).setup();
        next(TrainingMapActivity.class);
        assertTrue(CacheManager.getInstance().isTrainingMode());
        assertEquals("trainee", CacheManager.getInstance().getUser().getUsername());
    }

    @Test
    public void aPlayerReachesTheMapWithTheNotificationHandedOn() {
        StandIn.signedIn("veteran-token");
        // Training mode is switched on beforehand, so the check below shows the launcher switching
        // it off for a player who is not in training.
        CacheManager.getInstance().setTrainingMode(true);
        // The notification_text extra stands for a tapped push message, and its text is expected
        // in a dialog on the map.
        Intent push = new Intent(App.getInstance(), MainActivity.class).putExtra("notification_text", "Your field fell");
        Robolectric.buildActivity(MainActivity.class, push).setup();
        StandIn.soundsLoaded(next(MapActivity.class));
        assertEquals(false, CacheManager.getInstance().isTrainingMode());
        StandIn.await(() -> StandIn.dialogTexts().contains("Your field fell"));
    }

    @Test
    public void aRegistrationUnderWayIsResumedAndASessionTheServerForgotStartsOver() {
        // A stored registration request with a token makes the launcher resume registration
        // instead of offering club choice.
        CacheManager.getInstance().setRegistrationRequest(App.getGson().fromJson("{\"token\":\"t1\"}", RegistrationRequest.class));
        Robolectric.buildActivity(MainActivity.class).setup();
        next(RegisterActivity.class);

        // The server is set up anew, so it no longer knows forgotten-token. The launcher then
        // starts itself again, lands on club choice and clears the access token.
        StandIn.server();
        StandIn.signedIn("forgotten-token");
        Robolectric.buildActivity(MainActivity.class).setup();
        next(MainActivity.class);
        next(ChooseClubActivity.class);
        assertEquals(null, CacheManager.getInstance().getAccessToken());
    }

    @Test
    public void withoutAConnectionTheLauncherOffersToRetry() {
        StandIn.signedIn("veteran-token");
        // The old URL is kept, and the finally block puts it back even if the await fails.
        String api = System.getProperty("teritorio.api.url");
        // Nothing listens on port 1 of the loopback address, so every call fails and the launcher
        // shows its no-connection dialog.
        System.setProperty("teritorio.api.url", "http://127.0.0.1:1/");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            StandIn.await(() -> StandIn.dialogTexts().contains("No connection. Check your network and try again."));
        } finally {
            System.setProperty("teritorio.api.url", api);
        }
        // the connection is back
        Singletons.reset(ApiClient.class);
        // Confirming retries the launch. With the server reachable again, it goes on to the map.
        CoreSteps.tapInDialog(R.id.confirm_btn);
        next(MapActivity.class);
    }
}

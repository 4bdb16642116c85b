/*
 * Runs the club-choice flow from MainActivity under Robolectric: the splash leads to
 * ChooseClubActivity, a picked club is confirmed in a dialog, and registration opens only after
 * StandIn.fix delivers a location. next yields the started activity of the given class, and
 * dialogs are answered through CoreSteps.tapInDialog. A separate path goes through the country
 * pages of all clubs, and two more tests cover the back-key dialog and cancelling the location
 * wait.
 */
package com.lorrodex.teritorio.ui.clubs;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.next;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.CoreSteps.tap;
import static com.lorrodex.teritorio.ui.CoreSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.KeyEvent;

import android.support.v4.view.ViewPager;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.ui.register.RegisterActivity;
import com.lorrodex.teritorio.ui.splash.MainActivity;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClubChoiceTest {

    @Before
    public void server() {
        StandIn.server();
        // Fine and coarse location are both granted up front, so no permission prompt stands
        // between the confirmed pick and the location fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    @Test
    public void aPickedClubWaitsForTheLocationThenOpensRegistration() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ChooseClubActivity clubs = next(ChooseClubActivity.class);
        await(() -> texts(clubs).contains("Bosphorus Eagles"));
        tap(clubs.findViewById(R.id.front_list), "Anatolia United");
        tapInDialog(R.id.confirm_btn);
        // The flow waits for this fix; only after it does RegisterActivity start and the
        // registration token get cached.
        StandIn.fix(clubs, 40.4, -3.7);
        next(RegisterActivity.class);
        assertNotNull(CacheManager.getInstance().getRegistrationToken());
    }

    @Test
    public void allClubsStartAtTheCallersCountryPageTheClubsAndRegisterAnotherCountrysClub() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ChooseClubActivity choice = next(ChooseClubActivity.class);
        tap(choice.findViewById(R.id.all_club_btn), "All clubs");
        CountryClubActivity clubs = next(CountryClubActivity.class);
        SuperRecyclerView teams = clubs.findViewById(R.id.team_list);
        // Once loaded, the team list holds six clubs and the country pager sits on page 2.
        await(() -> teams.getAdapter().getItemCount() == 6);
        assertEquals(2, ((ViewPager) clubs.findViewById(R.id.country_list)).getCurrentItem());
        // Scrolling to the last row must show Taurus Athletic while the count stays at 6.
        teams.getRecyclerView().scrollToPosition(5);
        await(() -> texts(teams).contains("Taurus Athletic"));
        assertEquals(6, teams.getAdapter().getItemCount());

        ((ViewPager) clubs.findViewById(R.id.country_list)).setCurrentItem(1);
        // Moving the pager to page 1 replaces the list with that country's two teams.
        await(() -> texts(teams).contains("Costa Deportivo"));
        assertEquals(2, teams.getAdapter().getItemCount());
        tap(teams, "Costa Deportivo");
        tapInDialog(R.id.confirm_btn);
        StandIn.fix(clubs, 40.4, -3.7);
        next(RegisterActivity.class);
    }

    @Test
    public void backAsksBeforeLeaving() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ChooseClubActivity clubs = next(ChooseClubActivity.class);
        // A back key press opens the "Leave?" dialog; cancel keeps the screen, and confirm on a
        // second press finishes it.
        clubs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(StandIn.dialogTexts().contains("Leave?"));
        tapInDialog(R.id.cancel_btn);
        assertFalse(clubs.isFinishing());
        clubs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tapInDialog(R.id.confirm_btn);
        assertTrue(clubs.isFinishing());
    }

    @Test
    public void cancellingTheWaitForTheLocationDropsThePickedClub() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ChooseClubActivity clubs = next(ChooseClubActivity.class);
        await(() -> texts(clubs).contains("Anatolia United"));
        tap(clubs.findViewById(R.id.front_list), "Anatolia United");
        tapInDialog(R.id.confirm_btn);
        // The second dialog, the one waiting for the location, is cancelled before any fix
        // arrives.
        tapInDialog(R.id.cancel_btn);
        StandIn.fix(clubs, 40.4, -3.7);
        // Idling runs whatever the late fix posted, so the null checks below see its full effect:
        // no screen started and no registration request kept.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(CacheManager.getInstance().getRegistrationRequest());
    }
}

/*
 * Tests the screen shown between the training and the real game. One test enters through
 * MainActivity with an account that is routed there, and sees the waiting text, a reward of 10 and
 * no action button. The other builds the screen directly with training mode on, waits for the
 * action button, and follows it through MainActivity to MapActivity, which must leave training
 * mode off.
 */
package com.lorrodex.teritorio.ui.tutorial;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.next;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.CoreSteps.click;
import static com.lorrodex.teritorio.ui.CoreSteps.signedInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.ui.map.MapActivity;
import com.lorrodex.teritorio.ui.splash.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainingTransitionTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    @Test
    public void aPlayerBetweenTrainingAndGameWaitsWithTheAwardShown() {
        // MainActivity does the routing here, and next() checks that it started the transition
        // screen.
        StandIn.signedIn("graduate-token");
        Robolectric.buildActivity(MainActivity.class).setup();
        TrainingTransitionActivity transition = next(TrainingTransitionActivity.class);
        await(() -> texts(transition).contains("Preparing your map"));
        assertEquals("10", texts(transition.findViewById(R.id.training_complete_reward)).trim());
        // The action button stays gone while the map is being prepared.
        assertEquals(View.GONE, transition.findViewById(R.id.training_complete_action).getVisibility());
    }

    @Test
    public void aFinishedTrainingLeadsOnToTheGame() {
        signedInAs("veteran-token");
        // Training mode is turned on first, so the final assertFalse shows that the path to the
        // map cleared it.
        CacheManager.getInstance().setTrainingMode(true);
        TrainingTransitionActivity transition = Robolectric.buildActivity(TrainingTransitionActivity.class).setup().get();
        await(() -> transition.findViewById(R.id.training_complete_action).getVisibility() == View.VISIBLE);
        click(transition.findViewById(R.id.training_complete_action));
        // The two next() calls expect MainActivity and then MapActivity to start, in that order.
        next(MainActivity.class);
        next(MapActivity.class);
        assertFalse(CacheManager.getInstance().isTrainingMode());
    }
}

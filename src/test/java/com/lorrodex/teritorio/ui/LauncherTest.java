package com.lorrodex.teritorio.ui;

import static com.lorrodex.teritorio.StandIn.next;

import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.ui.clubs.ChooseClubActivity;
import com.lorrodex.teritorio.ui.splash.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @Test
    public void aNewPlayerReachesClubChoice() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ChooseClubActivity clubs = next(ChooseClubActivity.class);
    }
}

/*
 * Checks model and util rules: email validation and hashing, distance and coordinate parsing,
 * field timers measured with the server time offset, protection and profit level steps, and a
 * user's timeout, clan role and training state. CacheManager is reset before each test because the
 * field-timer test stores a server time offset there.
 */
package com.lorrodex.teritorio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.Singletons;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.data.util.GeoUtils;
import com.lorrodex.teritorio.data.util.StringUtils;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void freshCache() {
        Singletons.reset(CacheManager.class);
    }

    @Test
    public void emailAndHashHelpers() {
        assertTrue(StringUtils.isValidEmail("player@club.com"));
        // An address with no domain part fails validation.
        assertFalse(StringUtils.isValidEmail("player@"));
        // The digest is expected as lowercase hexadecimal, 64 characters for 256 bits.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                StringUtils.sha256("abc"));
    }

    @Test
    public void geoHelpers() {
        // One degree of latitude along the same meridian comes to about 111.2 km, within 0.05 km.
        assertEquals(111.2, GeoUtils.distanceKm(45, 10, 46, 10), 0.05);
        assertEquals(new LatLng(12.5, 3), GeoUtils.parseLatLng("12.5,3"));
        // Both a trailing comma with no longitude and a lone number give null rather than a
        // partial point.
        assertNull(GeoUtils.parseLatLng("12.5,"));
        assertNull(GeoUtils.parseLatLng("12.5"));
    }

    @Test
    public void fieldTimersCountFromTheServerClock() {
        DateTime now = new DateTime(2026, 1, 1, 12, 0, DateTimeZone.UTC);
        Field field = App.getGson().fromJson("{\"centerLatitude\":1,\"centerLongitude\":2,"
                + "\"boostExpiration\":\"2026-01-01T12:10:00Z\","
                + "\"nextProtectionLevel\":{\"level\":2,\"period\":3600,\"activationDate\":\"2026-01-01T12:15:00Z\"}}",
                Field.class);
        // With this -60000 offset, the asserted values match a clock one minute ahead of the time
        // passed in: the boost ends at 12:10, so measuring from 12:01 leaves 9 minutes.
        CacheManager.getInstance().setServerTimeDiff(-60000);

        assertEquals(9 * 60000, field.getBoostRemainingTime(now));
        // One minute earlier is shifted to 12:00, which is 45 minutes into the 3600 s period
        // ending at 12:15, hence 0.75.
        assertEquals(0.75f, field.getNextProtectionLevelEndProgress(now.minusMinutes(1)), 0.0001f);
        assertTrue(field.isProtectionUpgradeInProgress());
        // The JSON sets no timeout, so the remaining time is 0.
        assertEquals(0, field.getTimeoutRemainingTime(now));
    }

    @Test
    public void protectionLevelsStepUpToTheMaximum() {
        Field field = App.getGson().fromJson("{\"currentProtectionLevel\":3,\"maxProtectionLevel\":5,"
                + "\"nextProtectionLevel\":{\"level\":4,\"activationDate\":\"2026-01-01T12:15:00Z\"}}", Field.class);
        // Stepping up from 3 moves the next level to 5 and ends the upgrade in progress.
        field.incrementProtectionLevel();
        assertEquals(4, field.getCurrentProtectionLevel());
        assertEquals(5, field.getNextProtectionLevel().getLevel());
        assertFalse(field.isProtectionUpgradeInProgress());
        // At 4 of a maximum of 5, the step reaches 5.
        field.incrementProtectionLevel();
        assertEquals(5, field.getCurrentProtectionLevel());
    }

    @Test
    public void profitLevelsFollowTheActiveOne() {
        String levels = "\"profitLevels\":[{\"level\":1,\"earnings\":10},{\"level\":2,\"earnings\":20,\"active\":true},"
                + "{\"level\":3,\"earnings\":30}]";
        Field field = App.getGson().fromJson("{" + levels + "}", Field.class);
        User user = App.getGson().fromJson("{" + levels + "}", User.class);
        // Level 2 is the active entry and level 3 follows it; the earnings assertion takes 30 from
        // level 3's entry.
        assertEquals(2, field.getCurrentProfitLevel());
        assertEquals(3, field.getNextProfitLevel());
        assertEquals(30, field.getCurrentProfitLevelEarnings());
        // Field and User parse the same profitLevels list, and both give level 3 as the one after
        // the active level.
        assertEquals(3, user.getNextProfit().getLevel());
        assertEquals(30, user.getTotalProfitEarnings());
    }

    @Test
    public void aPlayerReportsTimeoutClanAndTrainingState() {
        User user = App.getGson().fromJson("{\"timeoutActive\":true,\"timeoutExpiration\":\""
                + DateTime.now(DateTimeZone.UTC).plusHours(1) + "\",\"clanRole\":\"ADMIN\",\"clan\":{\"id\":4},"
                + "\"trainingState\":\"TRANSITION\"}", User.class);
        assertTrue(user.isTimeoutActiveNow());
        // Moving the expiration a minute into the past turns the timeout off, even though
        // timeoutActive stays true in the data.
        user.setTimeoutExpiration(DateTime.now(DateTimeZone.UTC).minusMinutes(1));
        assertFalse(user.isTimeoutActiveNow());
        // The ADMIN role over the user's own clan counts as admin but not as owner.
        assertTrue(user.isAdminOfClan(user.getClan()));
        assertFalse(user.isClanOwner());
        // TRANSITION reports transition and not in-progress, which is the case where MainActivity
        // opens the training transition screen.
        assertTrue(user.isTrainingInTransition());
        assertFalse(user.isTrainingInProgress());
    }
}

/*
 * Checks what CacheManager keeps across a restart, which restarted() imitates by building a
 * separate instance that reads only the stored state. The singleton is reset before each test, so
 * getInstance never carries an earlier test's values. The tests cover persistence of login,
 * registration, user, token and settings; what reset clears and what it keeps; how a client token
 * differs from a player sign-in; and token deduction alongside the daily reward count.
 */
package com.lorrodex.teritorio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.Singletons;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.AccessToken;
import com.lorrodex.teritorio.data.models.LoginParams;
import com.lorrodex.teritorio.data.models.RegistrationRequest;
import com.lorrodex.teritorio.data.models.User;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /**
     * The user fixture has a UTC timeout expiration and a nested favourite team, so the round trip
     * covers date parsing and a nested object; the balance starts at 120 tokens.
     */
    private static final String USER_JSON = "{\"id\":7,\"username\":\"striker\",\"tokens\":120,"
            + "\"timeoutExpiration\":\"2026-03-01T10:15:30.000Z\","
            + "\"favouriteTeam\":{\"id\":3,\"name\":\"Blue Lions\",\"emblemUrl\":\"http://img/3.png\"}}";

    @Before
    public void freshCache() {
        // Clears the static instance so that getInstance in each test builds a new manager.
        Singletons.reset(CacheManager.class);
    }

    /** A new CacheManager reads only what the last one stored, as after a restart. */
    private static CacheManager restarted() {
        // Constructed directly rather than through getInstance, so the values read cannot come
        // from the singleton's memory.
        return new CacheManager();
    }

    @Test
    public void playerStateSurvivesARestartAndResetKeepsOnlyTheSettings() {
        CacheManager cache = CacheManager.getInstance();
        cache.setLoginParams(new LoginParams("a@b.co", "secret", "password"));
        cache.setRegistrationRequest(App.getGson().fromJson("{\"token\":\"reg-1\"}", RegistrationRequest.class));
        // Login params are already stored before any user is set.
        assertEquals("password", restarted().getLoginParams().getMethod());

        cache.setUser(App.getGson().fromJson(USER_JSON, User.class));
        cache.setAccessToken(App.getGson().fromJson(
                "{\"access_token\":\"abc\",\"token_type\":\"bearer\",\"client_token\":false}", AccessToken.class));
        cache.setMusicEnabled(false);
        cache.setServerTimeDiff(1500);

        CacheManager later = restarted();
        User user = later.getUser();
        assertEquals("striker", user.getUsername());
        // The stored timestamp string must parse back to the same instant in UTC.
        assertEquals(new DateTime(2026, 3, 1, 10, 15, 30, DateTimeZone.UTC), user.getTimeoutExpiration());
        assertEquals("Blue Lions", later.getUserTeam().getName());
        assertEquals("bearer", later.getAccessToken().getToken_type());
        // True here because the stored token has client_token false.
        assertTrue(later.hasUserToken());
        assertEquals("reg-1", later.getRegistrationToken());
        // setUser drops the login params the sign-up kept
        assertNull(later.getLoginParams());

        // Reset is called on the restarted instance: user, token and registration are cleared,
        // while the music flag set to false and the 1500 server time offset survive.
        later.reset();
        CacheManager afterReset = restarted();
        assertNull(afterReset.getUser());
        assertNull(afterReset.getAccessToken());
        assertNull(afterReset.getRegistrationRequest());
        assertFalse(afterReset.isMusicEnabled());
        assertEquals(1500, afterReset.getServerTimeDiff());
    }

    @Test
    public void aClientTokenIsNoPlayerSignIn() {
        CacheManager cache = CacheManager.getInstance();
        // A new cache holds no token at all.
        assertFalse(cache.hasUserToken());
        cache.setAccessToken(App.getGson().fromJson(
                "{\"access_token\":\"app\",\"token_type\":\"bearer\",\"client_token\":true}", AccessToken.class));
        // A token with client_token true still gives false.
        assertFalse(cache.hasUserToken());
    }

    @Test
    public void tokensAreDeductedWithoutClampingAndDailyRewardsRunOut() {
        CacheManager cache = CacheManager.getInstance();
        cache.setUser(App.getGson().fromJson(USER_JSON, User.class));
        // 120 - 150 = -30: the balance goes below zero and is stored that way.
        cache.deductTokens(150);
        assertEquals(-30, restarted().getUser().getTokens());

        // With a limit of 1, a single increment uses up the day's rewards.
        cache.setRwDailyLimit(1);
        assertTrue(cache.hasDailyRewardLeft());
        cache.incrementRwDailyCount();
        assertFalse(cache.hasDailyRewardLeft());
    }
}

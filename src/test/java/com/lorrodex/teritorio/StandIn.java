package com.lorrodex.teritorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.server.GameServer;

/**
 * Runs the app against the stand-in game server: one server for all tests, reset to its seed and
 * with a new install's app state for each test.
 */
public final class StandIn {

    private static GameServer server;

    public static GameServer server() {
        try {
            if (server == null) {
                server = GameServer.start(0);
                server.pointAppHere();
            }
            server.reset();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Singletons.reset(CacheManager.class, ApiClient.class);
        return server;
    }

    /** Lets the main thread run until the condition holds (network replies arrive on it). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen the app starts next, checks its type and starts it. */
    public static <T extends Activity> T next(final Class<T> type) {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }
}

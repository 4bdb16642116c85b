package com.lorrodex.teritorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.location.Location;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.AccessToken;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.attack.AttackDataStore;
import com.lorrodex.teritorio.ui.attack.AttackRefreshBus;
import com.lorrodex.teritorio.ui.challenge.ChallengeUpdates;
import com.lorrodex.teritorio.ui.chat.ActiveChatTracker;
import com.lorrodex.teritorio.ui.clan.ClanChallengeEvents;
import com.lorrodex.teritorio.ui.map.StringEventBus;
import com.lorrodex.teritorio.ui.map.TeamsInfoEventBus;
import com.lorrodex.teritorio.ui.user.UserEventBus;
import com.lorrodex.teritorio.ui.LocationActivity;
import com.lorrodex.teritorio.ui.util.SoundManager;
import com.unity.plugins.PenaltyPlugin;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.server.GameServer;

/**
 * Runs the app against the stand-in game server: one server for all tests, reset to its seed and
 * with a new install's app state for each test.
 */
public final class StandIn {

    private static GameServer server;

    /** The screens the test opened and not yet destroyed, each with how far it came: 1 created, 2 started, 3 resumed. */
    private static final Map<Activity, Integer> OPENED = new LinkedHashMap<>();

    private static Application watched;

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
        // the event buses too: screens of earlier tests are still subscribed to the old ones; and Dexter,
        // which would still wait for an earlier test's permission request
        Singletons.reset(CacheManager.class, ApiClient.class, AttackDataStore.class, AttackRefreshBus.class,
                ChallengeUpdates.class, ActiveChatTracker.class, ClanChallengeEvents.class, StringEventBus.class,
                TeamsInfoEventBus.class, UserEventBus.class, com.karumi.dexter.Dexter.class);
        clickable();
        PenaltyPlugin.hits = 0;
        if (watched != RuntimeEnvironment.getApplication()) {
            watched = RuntimeEnvironment.getApplication();
            watched.registerActivityLifecycleCallbacks(new Screens());
        }
        return server;
    }

    /**
     * Lets the replies on their way come in, then closes the screens the test opened, which ends
     * what they still run (animations, timers), and leaves ButterKnife ready for the next test's
     * first click. What reached a screen before it paused is handled before it goes.
     */
    public static void closeAll() {
        settle();
        clickable();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        List<Activity> screens = new ArrayList<>(OPENED.keySet());
        for (Activity screen : screens) {
            screen.finish();
            if (OPENED.get(screen) == 3) {
                instrumentation.callActivityOnPause(screen);
            }
        }
        settle();
        for (Activity screen : screens) {
            if (!OPENED.containsKey(screen)) {
                continue;
            }
            if (OPENED.get(screen) >= 2) {
                instrumentation.callActivityOnStop(screen);
            }
            instrumentation.callActivityOnDestroy(screen);
            // its window goes, as Robolectric's own controller has it
            if (screen.getWindow().getDecorView().isAttachedToWindow()) {
                screen.getWindowManager().removeViewImmediate(screen.getWindow().getDecorView());
            }
        }
        OPENED.clear();
        settle();
    }

    /** Lets the replies on their way come in, and what they start run. */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            await(() -> ApiClient.getClient().dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static final class Screens implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            OPENED.put(activity, 1);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            OPENED.put(activity, 2);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            OPENED.put(activity, 3);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            OPENED.put(activity, 2);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            OPENED.put(activity, 1);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            OPENED.remove(activity);
        }
    }

    /**
     * Lets ButterKnife's click listeners take the next click: after a click they wait for a
     * runnable posted to the clicked view, which never runs when its dialog or screen is gone.
     */
    public static void clickable() {
        try {
            field(butterknife.internal.DebouncingOnClickListener.class, "enabled").setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A player signed in on this device before, with a token the stand-in server knows. */
    public static void signedIn(String token) {
        CacheManager.getInstance().setAccessToken(App.getGson().fromJson(
                "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}", AccessToken.class));
    }

    /** The device reports a location fix to the screen (Play services' location cannot run here). */
    public static void fix(LocationActivity screen, double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        screen.onLocationChanged(location);
    }

    /**
     * Lets the main thread run until the condition holds (network replies arrive on it); its
     * clock runs ten times as fast as the real one, so animations and timers move on too.
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The device finishes loading the screen's sounds (Robolectric's sound pool never does). */
    @SuppressWarnings("unchecked")
    public static void soundsLoaded(BaseActivity screen) {
        try {
            Object sounds = field(BaseActivity.class, "soundPlayer").get(screen);
            ShadowSoundPool pool = soundPool(screen);
            for (int id : (List<Integer>) field(SoundManager.class, "soundIds").get(sounds)) {
                pool.notifyResourceLoaded(id, true);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The sound pool the screen plays its sounds in. */
    public static ShadowSoundPool soundPool(BaseActivity screen) {
        try {
            Object sounds = field(BaseActivity.class, "soundPlayer").get(screen);
            return shadowOf((SoundPool) field(SoundManager.class, "soundPool").get(sounds));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws NoSuchFieldException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Every text shown in the view and its children, a line each. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.isShown() && view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the dialog shown last, or "" when none is. */
    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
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

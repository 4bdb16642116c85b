/*
 * Checks the profile settings screen in Robolectric: push switches that the server saves and a
 * sound switch kept on the device, a click sound held back until sounds have loaded, choosing a
 * preset avatar or uploading one from the gallery or camera, logging out, and the help, privacy
 * and terms pages. The server that StandIn.server() returns before each test is kept in a field,
 * so offUpTo can compare its state, read through MapSteps.state, with the switches on screen.
 * Tests sign in through open and wait with await for replies before asserting.
 */
package com.lorrodex.teritorio.ui.profile;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.next;
import static com.lorrodex.teritorio.ui.CoreSteps.PICTURE;
import static com.lorrodex.teritorio.ui.CoreSteps.click;
import static com.lorrodex.teritorio.ui.CoreSteps.galleryHolds;
import static com.lorrodex.teritorio.ui.CoreSteps.nextIntent;
import static com.lorrodex.teritorio.ui.CoreSteps.pickPhoto;
import static com.lorrodex.teritorio.ui.CoreSteps.returnTo;
import static com.lorrodex.teritorio.ui.CoreSteps.signedInAs;
import static com.lorrodex.teritorio.ui.CoreSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.net.Uri;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.ui.CoreSteps;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.push.PushTokenUpdateService;
import com.lorrodex.teritorio.ui.clubs.ChooseClubActivity;
import com.lorrodex.teritorio.ui.map.MapSteps;
import com.lorrodex.teritorio.ui.external.WebViewActivity;
import com.lorrodex.teritorio.ui.splash.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.server.GameServer;

import com.baneizalfe.cropimage.CropImageActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    /**
     * The field is static and reassigned before each test, so offUpTo reads the server of the test
     * that is running.
     */
    private static GameServer server;

    @Before
    public void server() {
        server = StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    private static ProfileSettingsActivity open(String token) {
        // Signing in comes before the activity is built, so the screen loads this player's
        // settings during setup.
        signedInAs(token);
        return Robolectric.buildActivity(ProfileSettingsActivity.class,
                new Intent(App.getInstance(), ProfileSettingsActivity.class)).setup().get();
    }

    private static CompoundButton toggle(ProfileSettingsActivity settings, int id) {
        // findViewById is generic, so the cast to CompoundButton comes from the return type; an id
        // of any other view type throws ClassCastException at the call.
        return settings.findViewById(id);
    }

    /** The push switches, in the order the server's reply sets them. */
    private static final int[] PUSH_SWITCHES = {R.id.profile_settings_notifications, R.id.profile_settings_dm,
            R.id.profile_settings_bs, R.id.profile_settings_upgrade_notifications, R.id.profile_settings_alert_notifications,
            R.id.profile_settings_top_teams_notifications, R.id.profile_settings_quests_notifications};

    /** The push settings the server keeps for the veteran, in the switches' order. */
    private static final String[] PUSH_SETTINGS = {"General", "DirectMessage", "FieldBesieged", "Upgrade", "Alert",
            "TopTeams", "QuestAssigned"};

    /**
     * The server has kept, and the screen shows, the switches up to this one off and the others on, with no
     * reply still on its way.
     */
    private static boolean offUpTo(ProfileSettingsActivity settings, int last) {
        // The first user's settings object is read from the server's state. If it is null, only
        // the switches on screen are checked.
        JsonObject kept = MapSteps.state(server).getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("settings");
        for (int i = 0; i < PUSH_SWITCHES.length; i++) {
            // PUSH_SWITCHES and PUSH_SETTINGS are read with the same index, so their orders must
            // match. A pair fails when its state equals i <= last, that is when it should be off
            // but is on, or the reverse. For example, last = 1 needs General and DirectMessage off
            // and FieldBesieged through QuestAssigned on, while last = -1 needs every one on.
            if (toggle(settings, PUSH_SWITCHES[i]).isChecked() == i <= last
                    || kept != null && kept.get("pushNotification" + PUSH_SETTINGS[i]).getAsBoolean() == i <= last) {
                return false;
            }
        }
        // Even when all values match, a call still running on the client's dispatcher could change
        // them, so true comes back only once no call is running.
        return ApiClient.getClient().dispatcher().runningCallsCount() == 0;
    }

    @Test
    public void eachPushSwitchIsKeptByTheServerAndTheSoundSwitchOnTheDevice() throws InterruptedException {
        ProfileSettingsActivity settings = open("veteran-token");
        // The screen first shows every switch on, and the wait lasts until the switches are
        // enabled and match that state.
        await(() -> toggle(settings, R.id.profile_settings_dm).isEnabled() && offUpTo(settings, -1));
        // The switches are turned off one at a time in order, so after tap i every switch from 0
        // up to i has to be off on screen and on the server.
        for (int i = 0; i < PUSH_SWITCHES.length; i++) {
            final int last = i;
            click(toggle(settings, PUSH_SWITCHES[i]));
            await(() -> offUpTo(settings, last));
            // the reply, once its call has ended, still has to reach the screen before the next tap
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The sound switch involves no server call, so CacheManager has to report it off right
        // after the click.
        click(toggle(settings, R.id.profile_settings_fx));
        assertFalse(CacheManager.getInstance().isFxEnabled());

        // A new screen for the same player has to show what the server kept, with every push
        // switch off, together with the sound switch off on the device.
        ProfileSettingsActivity again = open("veteran-token");
        await(() -> toggle(again, R.id.profile_settings_dm).isEnabled() && offUpTo(again, PUSH_SWITCHES.length - 1));
        assertFalse(toggle(again, R.id.profile_settings_fx).isChecked());
    }

    @Test
    public void aClickTappedWhileTheSoundsLoadPlaysOnceItHasLoadedAndTheNextPlaysAtOnce() {
        ProfileSettingsActivity settings = open("veteran-token");
        // This click comes before the sounds have loaded: its menu_click is held back and played
        // after soundsLoaded, which makes 1 playback, while the second click plays at once, which
        // makes 2.
        click(toggle(settings, R.id.profile_settings_music));
        StandIn.soundsLoaded(settings);
        assertEquals(1, StandIn.soundPool(settings).getResourcePlaybacks(R.raw.menu_click).size());
        click(toggle(settings, R.id.profile_settings_music));
        assertEquals(2, StandIn.soundPool(settings).getResourcePlaybacks(R.raw.menu_click).size());
    }

    @Test
    public void aPresetAvatarIsChosenAndShown() {
        ProfileSettingsActivity settings = open("veteran-token");
        click(settings.findViewById(R.id.change_photo_btn));
        // The avatar choice sets getImageUrl to a preset's name, and saving has to turn it into a
        // user avatar URL ending in /avatars/<name>.png.
        await(() -> settings.getImageUrl() != null);
        click(settings.findViewById(R.id.save_btn));
        await(() -> settings.findViewById(R.id.change_photo_btn) != null);
        assertTrue(CacheManager.getInstance().getUser().getAvatarUrl().endsWith("/avatars/" + settings.getImageUrl() + ".png"));
    }

    @Test
    public void loggingOutEndsTheSessionOnTheServerAndStartsOver() throws InterruptedException {
        ProfileSettingsActivity settings = open("veteran-token");
        click(settings.findViewById(R.id.logout_btn));
        // After the logout is confirmed, the app restarts at MainActivity, goes on to club choice,
        // and clears both the token and the cached user.
        tapInDialog(R.id.confirm_btn);
        next(MainActivity.class);
        next(ChooseClubActivity.class);
        assertNull(CacheManager.getInstance().getAccessToken());
        assertNull(CacheManager.getInstance().getUser());

        // the device drops its push registration on a thread of its own (Google's servers can't be reached here);
        // the Facebook SDK may have asked for the advertising id before it
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Started services that have no component are skipped; the first one with a component has
        // to be the unregister intent.
        while (started.getComponent() == null) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Intent unregister = started;
        assertEquals("ACTION_UNREGISTER", unregister.getAction());
        // The service is only created through Robolectric, and onHandleIntent is then called by
        // reflection on a worker thread.
        PushTokenUpdateService service = Robolectric.buildService(PushTokenUpdateService.class, unregister).create().get();
        Throwable[] thrown = new Throwable[1];
        // Anything the worker throws is stored in the array, since it could not reach the test
        // from another thread; join waits up to 20 seconds, after which the worker must have ended
        // without throwing.
        Thread worker = new Thread(() -> {
            try {
                ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, unregister));
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        worker.join(20000);
        assertFalse(worker.isAlive());
        assertNull(thrown[0]);

        // the server forgot the session: a screen still holding it is sent back to the start
        StandIn.signedIn("veteran-token");
        // The activity is built without an intent; with the session now unknown to the server, the
        // screen returns to MainActivity and clears the token again.
        Robolectric.buildActivity(ProfileSettingsActivity.class).setup();
        next(MainActivity.class);
        assertNull(CacheManager.getInstance().getAccessToken());
    }

    @Test
    public void helpPrivacyAndTermsOpenTheirPages() {
        ProfileSettingsActivity settings = open("veteran-token");
        assertEquals("Version 2.6.1 (91)", ((TextView) settings.findViewById(R.id.app_version)).getText().toString());
        click(settings.findViewById(R.id.help_btn));
        // Each page is WebViewActivity with its own action extra: 2 for help, 3 for privacy and 4
        // for terms. The default of -1 would fail the check.
        assertEquals(2, nextIntent(WebViewActivity.class).getIntExtra("action", -1));
        click(settings.findViewById(R.id.privacy_btn));
        assertEquals(3, nextIntent(WebViewActivity.class).getIntExtra("action", -1));
        click(settings.findViewById(R.id.terms_btn));
        assertEquals(4, nextIntent(WebViewActivity.class).getIntExtra("action", -1));
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAsTheAvatarAtOnce() {
        // The picture is put in the gallery before the screen opens, so it can be picked from
        // there.
        Uri photo = galleryHolds(PICTURE);
        ProfileSettingsActivity settings = open("veteran-token");
        click(settings.findViewById(R.id.change_photo_btn));
        // add_photo_btn is only found once the avatar choice has been opened, which is why the
        // test waits for it.
        await(() -> settings.findViewById(R.id.add_photo_btn) != null);
        click(settings.findViewById(R.id.add_photo_btn));
        // Picking the photo uploads it without a save tap, and the resulting URL contains
        // /avatars/upload-1-.
        pickPhoto(settings, photo);
        await(() -> CacheManager.getInstance().getUser().getAvatarUrl() != null);
        assertTrue(CacheManager.getInstance().getUser().getAvatarUrl().contains("/avatars/upload-1-"));
        await(() -> settings.findViewById(R.id.change_photo_btn) != null);
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploadedAsTheAvatar() throws Exception {
        // The camera permission is granted before the screen opens, so the take-photo choice
        // reaches the camera intent.
        CoreSteps.cameraAllowed();
        ProfileSettingsActivity settings = open("veteran-token");
        click(settings.findViewById(R.id.change_photo_btn));
        await(() -> settings.findViewById(R.id.add_photo_btn) != null);
        click(settings.findViewById(R.id.add_photo_btn));
        tapInDialog(R.id.take_photo_btn);
        // the camera app writes the photo where it was asked to (unclosed: closing a file
        // descriptor needs java.io opened to Robolectric on this JDK)
        Intent camera = nextIntent(null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes PICTURE to the EXTRA_OUTPUT uri as a camera app would, then returns
        // RESULT_OK with an empty intent.
        settings.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).write(PICTURE);
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent cropping = nextIntent(CropImageActivity.class);
        // The screen then starts CropImageActivity with an image-path to a file that holds exactly
        // PICTURE.length bytes.
        assertEquals(PICTURE.length, new File(cropping.getStringExtra("image-path")).length());
        // The cropper built from that intent is handed back to the settings screen through
        // returnTo, and the upload that follows sets the avatar URL.
        returnTo(settings, Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get());
        await(() -> CacheManager.getInstance().getUser().getAvatarUrl() != null);
        assertTrue(CacheManager.getInstance().getUser().getAvatarUrl().contains("/avatars/upload-1-"));
    }
}

/*
 * Exercises sign-up from the first start. chooseClub walks MainActivity to the club list, confirms
 * a club and gives a location fix, ending on RegisterActivity. From there each test signs in with
 * Google or Facebook and then either fills CreateProfileActivity, using chooseCountry for the
 * country, or, for an account that already has a player, lands on the map. The checks cover the
 * cached user after submitting, form errors and taken names, confirmations before leaving, moving
 * between register and login, a gallery avatar and invitation codes.
 */
package com.lorrodex.teritorio.ui.register;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.dialogTexts;
import static com.lorrodex.teritorio.StandIn.next;
import static com.lorrodex.teritorio.StandIn.texts;
import static com.lorrodex.teritorio.ui.CoreSteps.PICTURE;
import static com.lorrodex.teritorio.ui.CoreSteps.galleryHolds;
import static com.lorrodex.teritorio.ui.CoreSteps.click;
import static com.lorrodex.teritorio.ui.CoreSteps.facebookSignsIn;
import static com.lorrodex.teritorio.ui.CoreSteps.googleSignsIn;
import static com.lorrodex.teritorio.ui.CoreSteps.pickPhoto;
import static com.lorrodex.teritorio.ui.CoreSteps.returnTo;
import static com.lorrodex.teritorio.ui.CoreSteps.tap;
import static com.lorrodex.teritorio.ui.CoreSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.clubs.ChooseClubActivity;
import com.lorrodex.teritorio.ui.country.CountryActivity;
import com.lorrodex.teritorio.ui.login.LoginActivity;
import com.lorrodex.teritorio.ui.map.MapActivity;
import com.lorrodex.teritorio.ui.map.TrainingMapActivity;
import com.lorrodex.teritorio.ui.profile.CreateProfileActivity;
import com.lorrodex.teritorio.ui.splash.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void server() {
        StandIn.server();
        // Both location permissions are granted before any activity starts, since chooseClub hands
        // the club screen a location fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /** From the first start: a club chosen where the device is, then the register screen. */
    private static RegisterActivity chooseClub() {
        // On a first start, MainActivity is expected to lead straight to the club list.
        Robolectric.buildActivity(MainActivity.class).setup();
        ChooseClubActivity clubs = next(ChooseClubActivity.class);
        // Waits for the clubs to load before tapping a row by its text.
        await(() -> texts(clubs).contains("Anatolia United"));
        tap(clubs.findViewById(R.id.front_list), "Anatolia United");
        tapInDialog(R.id.confirm_btn);
        // The fix comes after the club is confirmed; only then is RegisterActivity expected to
        // open.
        StandIn.fix(clubs, 39.93, 32.85);
        return next(RegisterActivity.class);
    }

    /**
     * Opens the country picker, types the first three letters, taps the country and returns its
     * result to the profile. The country must have at least three characters, or substring throws.
     */
    private static void chooseCountry(CreateProfileActivity profile, String country) {
        click(profile.findViewById(R.id.country_button));
        CountryActivity countries = next(CountryActivity.class);
        await(() -> texts(countries).contains("Turkey"));
        ((EditText) countries.findViewById(R.id.search_input)).setText(country.substring(0, 3));
        // Waits for the filter to apply. With "Spa", Turkey must drop out of the list. With "Tur",
        // Turkey stays, so the condition holds at once.
        await(() -> !texts(countries).contains("Turkey") || country.startsWith("Tur"));
        tap(countries.findViewById(R.id.list), country);
        returnTo(profile, countries);
    }

    @Test
    public void aNewPlayerSignsUpWithGoogleCreatesAProfileAndStartsTraining() {
        RegisterActivity register = chooseClub();
        click(register.findViewById(R.id.gp_login_btn));
        googleSignsIn(register, "newbie-google");
        CreateProfileActivity profile = next(CreateProfileActivity.class);
        // The profile screen fills the image URL itself; waiting for it keeps the avatar check
        // below from seeing null.
        await(() -> profile.getImageUrl() != null);
        chooseCountry(profile, "Spain");
        assertEquals("Spain", ((TextView) profile.findViewById(R.id.country_value)).getText().toString());
        ((EditText) profile.findViewById(R.id.username_input)).setText("newbie ");
        click(profile.findViewById(R.id.submit_btn));
        next(TrainingMapActivity.class);

        User user = CacheManager.getInstance().getUser();
        assertEquals("newbie", user.getUsername());
        assertEquals("Spain", user.getCountry().getName());
        assertEquals("Anatolia United", user.getFavouriteTeam().getName());
        // The avatar URL must end in /avatars/<imageUrl>.png, built from the value the profile
        // screen held.
        assertTrue(user.getAvatarUrl().endsWith("/avatars/" + profile.getImageUrl() + ".png"));
        assertTrue(CacheManager.getInstance().isTrainingMode());
        // A finished sign-up leaves no pending registration request in the cache.
        assertEquals(null, CacheManager.getInstance().getRegistrationRequest());
    }

    @Test
    public void aNewPlayerSignsUpWithFacebookAndSignsInWithItsToken() {
        RegisterActivity register = chooseClub();
        click(register.findViewById(R.id.fb_login_btn));
        facebookSignsIn(register, "fb-301", "fb-token");
        CreateProfileActivity profile = next(CreateProfileActivity.class);
        // The login method is already recorded as facebook before the profile is submitted.
        assertEquals("facebook", CacheManager.getInstance().getLoginParams().getMethod());
        await(() -> profile.getImageUrl() != null);
        chooseCountry(profile, "Turkey");
        ((EditText) profile.findViewById(R.id.username_input)).setText("facer");
        click(profile.findViewById(R.id.submit_btn));
        next(TrainingMapActivity.class);
        assertEquals("facer", CacheManager.getInstance().getUser().getUsername());
        // A successful submit leaves a user token in the cache; a refused name must not, as the
        // next test checks.
        assertTrue(CacheManager.getInstance().hasUserToken());
    }

    @Test
    public void aProfileNeedsANameACountryAndAFreeNameAndLeavingItIsConfirmed() {
        RegisterActivity register = chooseClub();
        click(register.findViewById(R.id.gp_login_btn));
        googleSignsIn(register, "newbie-google");
        CreateProfileActivity profile = next(CreateProfileActivity.class);
        click(profile.findViewById(R.id.submit_btn));
        // With both fields empty, both messages come in one toast, name first, joined by a
        // newline.
        assertEquals("Please enter a user name.\nPlease choose your country.", ShadowToast.getTextOfLatestToast());

        await(() -> profile.getImageUrl() != null);
        chooseCountry(profile, "Turkey");
        ((EditText) profile.findViewById(R.id.username_input)).setText("Veteran");
        click(profile.findViewById(R.id.submit_btn));
        // "Veteran" is refused as taken, and the check waits for that toast.
        await(() -> "This user name is taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CacheManager.getInstance().hasUserToken());

        // Back alone must not finish the screen; only tapping confirm in the dialog does.
        profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(profile.isFinishing());
        tapInDialog(R.id.confirm_btn);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aGoogleAccountThatHasAPlayerSignsInInstead() {
        RegisterActivity register = chooseClub();
        click(register.findViewById(R.id.gp_login_btn));
        // This account already has a player, so no profile screen appears: the flow goes back
        // through MainActivity to MapActivity.
        googleSignsIn(register, "veteran-google");
        next(MainActivity.class);
        next(MapActivity.class);
        assertEquals("veteran", CacheManager.getInstance().getUser().getUsername());
    }

    @Test
    public void aFacebookAccountThatHasAPlayerSignsInInstead() {
        RegisterActivity register = chooseClub();
        click(register.findViewById(R.id.fb_login_btn));
        facebookSignsIn(register, "veteran-facebook", "fb-token");
        next(MainActivity.class);
        next(MapActivity.class);
        assertEquals("veteran", CacheManager.getInstance().getUser().getUsername());
    }

    @Test
    public void theRegisterScreenAsksBeforeLeavingAndLeadsToLoginAndBack() {
        RegisterActivity register = chooseClub();
        // Back on the register screen opens a "Leave?" dialog, and cancel keeps the screen open.
        register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialogTexts().contains("Leave?"));
        tapInDialog(R.id.cancel_btn);
        assertFalse(register.isFinishing());
        // Opening login finishes the register screen, and the register link on login finishes
        // login in turn.
        click(register.findViewById(R.id.login_link));
        LoginActivity login = next(LoginActivity.class);
        assertTrue(register.isFinishing());
        click(login.findViewById(R.id.register_link));
        next(RegisterActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aPhotoFromTheGalleryIsCroppedAndUploadedAsTheAvatar() {
        // The gallery is filled before the flow starts, so the photo is there when add_photo_btn
        // is tapped.
        Uri photo = galleryHolds(PICTURE);
        RegisterActivity register = chooseClub();
        click(register.findViewById(R.id.gp_login_btn));
        googleSignsIn(register, "newbie-google");
        CreateProfileActivity profile = next(CreateProfileActivity.class);
        click(profile.findViewById(R.id.add_photo_btn));
        pickPhoto(profile, photo);
        // change_photo_btn showing up is taken as the sign the photo was applied; the cropped file
        // must then be non-empty.
        await(() -> profile.findViewById(R.id.change_photo_btn) != null);
        assertTrue(profile.getImageFile().length() > 0);

        chooseCountry(profile, "Turkey");
        ((EditText) profile.findViewById(R.id.username_input)).setText("snapshot");
        click(profile.findViewById(R.id.submit_btn));
        next(TrainingMapActivity.class);
        // An uploaded photo gives an avatar URL containing /avatars/upload-, unlike the generated
        // one in the first test.
        assertTrue(CacheManager.getInstance().getUser().getAvatarUrl().contains("/avatars/upload-"));
    }

    @Test
    public void aPlayersInvitationCodeGivesTheNewcomerDiamondsAndAnUnknownOneIsRefused() {
        RegisterActivity register = chooseClub();
        click(register.findViewById(R.id.gp_login_btn));
        googleSignsIn(register, "newbie-google");
        CreateProfileActivity profile = next(CreateProfileActivity.class);
        click(profile.findViewById(R.id.create_profile_code_info));
        assertTrue(dialogTexts().contains("the friend who invited you"));
        tapInDialog(R.id.confirm_btn);
        await(() -> profile.getImageUrl() != null);
        chooseCountry(profile, "Turkey");
        ((EditText) profile.findViewById(R.id.username_input)).setText("invited");
        ((EditText) profile.findViewById(R.id.create_profile_code_input)).setText("NOPE");
        click(profile.findViewById(R.id.submit_btn));
        await(() -> "No player has this invitation code.".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) profile.findViewById(R.id.create_profile_code_input)).setText("goal1");
        click(profile.findViewById(R.id.submit_btn));
        next(TrainingMapActivity.class);
        // A sign-up with a known code ends with 30 diamonds on the new player.
        assertEquals(30, CacheManager.getInstance().getUser().getDiamonds());
    }
}

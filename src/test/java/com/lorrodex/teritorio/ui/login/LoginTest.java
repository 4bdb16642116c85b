/*
 * Walks the sign-in screens with Robolectric from the launch screen, MainActivity, through
 * ChooseClubActivity to LoginActivity, then through email, reset link, Google and Facebook sign-in
 * and the register link. Each activity a screen starts is picked up with StandIn.next, so expected
 * navigation reads as a chain of next calls. Outcomes are read from toasts, dialog texts and the
 * user and token that CacheManager keeps.
 */
package com.lorrodex.teritorio.ui.login;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.StandIn.dialogTexts;
import static com.lorrodex.teritorio.StandIn.next;
import static com.lorrodex.teritorio.ui.CoreSteps.click;
import static com.lorrodex.teritorio.ui.CoreSteps.facebookSignsIn;
import static com.lorrodex.teritorio.ui.CoreSteps.googleSignsIn;
import static com.lorrodex.teritorio.ui.CoreSteps.mailedLink;
import static com.lorrodex.teritorio.ui.CoreSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.ui.clubs.ChooseClubActivity;
import com.lorrodex.teritorio.ui.clubs.CountryClubActivity;
import com.lorrodex.teritorio.ui.map.MapActivity;
import com.lorrodex.teritorio.ui.splash.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void server() {
        StandIn.server();
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /**
     * Builds MainActivity through setup, taps the login button on the ChooseClubActivity it leads
     * to, and returns the LoginActivity that follows.
     */
    private LoginActivity openLogin() {
        Robolectric.buildActivity(MainActivity.class).setup();
        click(next(ChooseClubActivity.class).findViewById(R.id.login_btn));
        return next(LoginActivity.class);
    }

    /**
     * Fills both inputs and presses submit; each caller waits for its own outcome, as the toast,
     * dialog or next screen differs by case.
     */
    private static void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.username_input)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        click(login.findViewById(R.id.submit_btn));
    }

    @Test
    public void aPlayerLogsInWithEmailAndPasswordFromTheKeyboardAndReachesTheMap() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.username_input)).setText("veteran@example.com");
        EditText password = login.findViewById(R.id.password_input);
        password.setText("goal1234");
        // Sends IME_ACTION_DONE from the password field instead of pressing submit, so the
        // keyboard's done key must submit the form too.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A successful login passes through MainActivity again before the map opens.
        next(MainActivity.class);
        next(MapActivity.class);
        assertEquals("veteran", CacheManager.getInstance().getUser().getUsername());
    }

    @Test
    public void aMalformedAddressIsNotSentAndAWrongPasswordIsRefused() {
        LoginActivity login = openLogin();
        // The address lacks a dot after the domain, so the toast is checked without waiting: no
        // request is expected.
        logIn(login, "veteran@example", "goal1234");
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        logIn(login, "veteran@example.com", "goal12345");
        await(() -> dialogTexts().contains("Wrong email or password."));
        // After a refused password no access token is stored.
        assertNull(CacheManager.getInstance().getAccessToken());
    }

    @Test
    public void aForgottenPasswordIsReplacedThroughTheMailedLink() {
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.forgot_password_link));
        ForgotPasswordActivity forgot = next(ForgotPasswordActivity.class);
        ((EditText) forgot.findViewById(R.id.email_input)).setText("nobody@example.com");
        click(forgot.findViewById(R.id.submit_btn));
        // An unknown address gets a toast and the same screen then takes a known one, which the
        // dialog quotes.
        await(() -> "No account uses this e-mail.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) forgot.findViewById(R.id.email_input)).setText("veteran@example.com");
        click(forgot.findViewById(R.id.submit_btn));
        await(() -> dialogTexts().contains("to reset your password to veteran@example.com"));

        // The link mailed to the address is opened as an ACTION_VIEW intent, the way a mail app
        // hands it on.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(mailedLink("veteran@example.com")));
        RecoverPasswordActivity recover = Robolectric.buildActivity(RecoverPasswordActivity.class, link).setup().get();
        ((EditText) recover.findViewById(R.id.password_input)).setText("keeper99");
        click(recover.findViewById(R.id.submit_btn));
        // Saving the new password leads to a fresh LoginActivity; the old password is then
        // refused, and the error dialog is dismissed through confirm_btn before the new password
        // signs in.
        LoginActivity again = next(LoginActivity.class);
        assertEquals("Your password was changed. Log in with the new one.", ShadowToast.getTextOfLatestToast());
        logIn(again, "veteran@example.com", "goal1234");
        await(() -> dialogTexts().contains("Wrong email or password."));
        tapInDialog(R.id.confirm_btn);
        logIn(again, "veteran@example.com", "keeper99");
        next(MainActivity.class);
    }

    @Test
    public void aGoogleAccountWithoutPlayerIsOfferedRegistration() {
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.gp_login_btn));
        // googleSignsIn answers the sign-in the button started; stranger-google has no player, so
        // a dialog offers registration, which leads to CountryClubActivity.
        googleSignsIn(login, "stranger-google");
        await(() -> dialogTexts().contains("No account found"));
        tapInDialog(R.id.confirm_btn);
        next(CountryClubActivity.class);
    }

    @Test
    public void aPlayerSignsInWithGoogle() {
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.gp_login_btn));
        googleSignsIn(login, "veteran-google");
        next(MainActivity.class);
        next(MapActivity.class);
    }

    @Test
    public void aPlayerSignsInWithFacebook() {
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.fb_login_btn));
        facebookSignsIn(login, "veteran-facebook", "fb-token");
        next(MainActivity.class);
        next(MapActivity.class);
        // The Facebook account reaches the same player as the email login, checked through the
        // cached username.
        assertEquals("veteran", CacheManager.getInstance().getUser().getUsername());
    }

    @Test
    public void theRegisterLinkStartsARegistrationWhenNoneIsUnderWay() {
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.register_link));
        next(CountryClubActivity.class);
        // The login screen finishes itself once registration starts.
        assertTrue(login.isFinishing());
    }
}

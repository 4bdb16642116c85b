/*
 * Login screen that offers email and password, Facebook and Google sign-in. Each route ends in an
 * inherited AuthActivity call: loginWithPassword, loginWithFacebook or loginWithGoogle. onCreate
 * builds the auto-managed Google client, binds and styles the views, and registers the Facebook
 * callback. Results from both SDKs come back through onActivityResult, where request code 12 goes
 * to Google handling and every other code goes to Facebook's CallbackManager. The register link
 * either opens registration directly or starts a new one, depending on cached state.
 */
package com.lorrodex.teritorio.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.util.StringUtils;
import com.lorrodex.teritorio.ui.AuthActivity;
import com.lorrodex.teritorio.ui.register.RegisterActivity;

import java.util.Collections;

/**
 * Implementing OnConnectionFailedListener lets enableAutoManage(this, this) report Google client
 * connection failures to onConnectionFailed.
 */
public class LoginActivity extends AuthActivity implements GoogleApiClient.OnConnectionFailedListener {
    @BindView(R.id.username_input)
    EditText username_input;

    @BindView(R.id.password_input)
    EditText password_input;

    @BindView(R.id.register_link)
    TextView register_link;

    @BindView(R.id.forgot_password_link)
    TextView forgot_password_link;

    /*****************
     * Google auth
     ********************/
    private GoogleApiClient googleApiClient;
    /********************
     * Facebook auth
     ********************************/
    private CallbackManager callbackManager;


    /**
     * Login proceeds only when an access token exists, and it passes the Facebook user id and the
     * token string. A null result or token is ignored without any message.
     */
    private void handleFacebookResult(LoginResult loginResult) {
        if (loginResult != null && loginResult.getAccessToken() != null)
            loginWithFacebook(
                    loginResult.getAccessToken().getUserId(),
                    loginResult.getAccessToken().getToken());
    }

    /**
     * A successful result without an account, or where getIdToken() is null, shows the generic error. A
     * failed result shows the status message from Google, or the Google-specific error string when
     * there is none.
     */
    private void handleGoogleResult(GoogleSignInResult result) {
        String errorMessage = null;
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null && acct.getIdToken() != null) {
                loginWithGoogle(acct.getIdToken());
                return;
            }
            errorMessage = getString(R.string.error_common);
        } else {
            errorMessage = result.getStatus().getStatusMessage() != null ?
                    result.getStatus().getStatusMessage() : getString(R.string.login_error_google);
        }
        showToast(errorMessage);
    }

    /**
     * The click sound id is registered before loadSounds runs, so that id is part of the set being
     * loaded.
     */
    @Override
    protected void initSounds() {
        addSoundId(R.raw.menu_click);
        loadSounds();
    }

    /**
     * The login event is logged before the inherited success handling runs.
     */
    @Override
    protected void onAuthSuccess() {
        App.getInstance().logEvent("FB/Google/Email login succesful" );
        super.onAuthSuccess();
    }

    /**
     * Only the "email" read permission is requested. The outcome reaches the callback registered
     * in onCreate by way of onActivityResult and callbackManager.
     */
    @OnClick
    void fbLoginUser() {
        playClickSound();
        LoginManager.getInstance().logInWithReadPermissions(this,
                Collections.singletonList("email"));
    }

    /**
     * Launches Google's sign-in activity. Its result comes back to onActivityResult under request
     * code 12.
     */
    @OnClick
    void gpLoginUser() {
        playClickSound();
        // 12 is the request code of the Google sign-in result
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 12);
    }

    /**
     * Fires for the keyboard Done action or a hardware Enter key. It hides the keyboard and then
     * runs loginUser. Returning true consumes the event, and returning false lets the default
     * handling continue.
     */
    @OnEditorAction
    boolean loginDone(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so the condition reads as Done OR (event non-null AND Enter).
        // The null check matters because IME actions can arrive without a KeyEvent.
        if (actionId == EditorInfo.IME_ACTION_DONE || event != null &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (in != null)
                in.hideSoftInputFromWindow(v.getWindowToken(), 0);
            loginUser();
            return true;
        }
        return false;
    }

    @OnClick
    void loginUser() {
        playClickSound();
        // Inside this branch at least one text is null, so the ternary shows the email error when
        // the username is null and the password error otherwise.
        if (username_input.getText() == null || password_input.getText() == null) {
            String errorMsg = username_input.getText() == null ?
                    getString(R.string.error_email) :
                    password_input.getText() == null ?
                            getString(R.string.error_password) :
                            null;
            showToast(errorMsg);
        } else if (!StringUtils.isValidEmail(username_input.getText())) {
            showToast(getString(R.string.error_email));
        } else
            loginWithPassword(username_input.getText().toString().trim(),
                    password_input.getText().toString().trim());
    }

    /**
     * If a registration request is already cached, the register screen opens directly. Otherwise
     * the inherited startRegistration runs.
     */
    @OnClick
    void startRegister() {
        playClickSound();
        if (CacheManager.getInstance().getRegistrationRequest() != null)
            openRegister();
        else
            startRegistration();
    }

    /**
     * finish removes the login screen, so pressing back from registration does not return here.
     */
    @Override
    public void openRegister() {
        startActivity(new Intent(this, RegisterActivity.class));
        finish();
    }

    /**
     * This activity is not finished here, so pressing back from the recovery screen returns to
     * login.
     */
    @OnClick
    void startForgotPassword() {
        playClickSound();
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first. Every request code other than 12, including unrelated ones, is passed
        // to the Facebook callbackManager.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A null result from the intent is skipped without any message.
            if (result != null)
                handleGoogleResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Google client connection failures reach here through enableAutoManage and are shown as a
     * toast.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        showToast(connectionResult.getErrorMessage());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The account carries an ID token only because requestIdToken is set, and
        // handleGoogleResult treats a missing token as an error.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();

        // enableAutoManage connects and disconnects the client with this activity's lifecycle. It
        // runs before setContentView and needs no views.
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();

        // setContentView must come before ButterKnife.bind, or the binding cannot find the views.
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // The link reads as the no-account sentence, a line break, and then the register action,
        // underlined and tinted #aed3ff.
        register_link.setText(new com.styled.text.StyledTextBuilder(getString(R.string.login_no_account_text) + "\n")
                .append(getString(R.string.action_register),
                        new UnderlineSpan(),
                        new ForegroundColorSpan(Color.parseColor("#aed3ff"))));

        forgot_password_link.setText(
                new com.styled.text.StyledTextBuilder(getString(R.string.forgot_password_title),
                        new UnderlineSpan()));


        /*************
         * Facebook callback
         *******************************/
        callbackManager = CallbackManager.Factory.create();

        // The callback is registered on the shared LoginManager each time onCreate runs.
        // Cancelling does nothing, and an SDK error is shown as a toast.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                showToast(exception.getMessage());
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i("LoginActivity", "onSuccess: ");
                handleFacebookResult(loginResult);
            }
        });
    }
}

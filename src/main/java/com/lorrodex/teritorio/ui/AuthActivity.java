/*
 * Gives sign-in screens three ways to get an access token: a Google ID token, a username and
 * password, or Facebook credentials. Each is sent to the token endpoint with the app token, a
 * grant type and the "read write" scope. Each request shows a progress spinner and is registered
 * through addDisposable. On success the token is cached, any pending registration request is
 * cleared and onAuthSuccess runs. On an HTTP error or a network failure the spinner is dismissed
 * and the error is reported, and for the two social logins a 401 offers registration instead.
 */
package com.lorrodex.teritorio.ui;

import android.content.Intent;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.AccessToken;
import com.lorrodex.teritorio.ui.clubs.CountryClubActivity;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;

import retrofit2.Response;

public abstract class AuthActivity extends BaseActivity {

    protected void loginWithGoogle(String token) {
        showProgress();
        // subscribeWith returns the observer itself, which is a Disposable, so the request can be
        // added to the activity's disposables and cancelled along with them.
        addDisposable(ApiClient.getService()
                .requestTokenWithIdToken(ApiClient.getAppToken(), token, "google", "read write")
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<AccessToken>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgress();
                        showNetworkError(throwable);
                    }

                    @Override
                    public void onSuccess(Response<AccessToken> response) {
                        if (response.isSuccessful()) {
                            // The token is stored before the registration request is cleared and
                            // onAuthSuccess runs, so it is already cached when onAuthSuccess opens
                            // the next screen. The spinner is not dismissed on this path.
                            CacheManager.getInstance().setAccessToken(response.body());
                            CacheManager.getInstance().clearRegistrationRequest();
                            onAuthSuccess();
                        } else {
                            dismissProgress();
                            // Google failures go through handleSocialLoginError, so a 401 here
                            // leads to the register prompt rather than a plain error message.
                            handleSocialLoginError(response);
                        }
                    }
                }));
    }

    protected void loginWithPassword(String username, String password) {
        showProgress();
        addDisposable(ApiClient.getService()
                .requestTokenWithPassword(ApiClient.getAppToken(), username, password, "password", "read write")
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<AccessToken>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgress();
                        showNetworkError(throwable);
                    }

                    @Override
                    public void onSuccess(Response<AccessToken> response) {
                        if (response.isSuccessful()) {
                            CacheManager.getInstance().setAccessToken(response.body());
                            CacheManager.getInstance().clearRegistrationRequest();
                            onAuthSuccess();
                        } else {
                            dismissProgress();
                            // For password login a 401 is treated as bad credentials and shown
                            // with the login_error_email text. Every other error code goes to the
                            // generic handleError.
                            if (response.code() == 401) {
                                showMessageDialog(getString(R.string.login_error_email));
                            } else {
                                handleError(response);
                            }
                        }
                    }
                }));
    }

    /**
     * Shared by the Google and Facebook callbacks. A 401 opens a cancelable dialog whose confirm
     * button starts registration, and any other code falls through to handleError.
     */
    protected void handleSocialLoginError(Response<AccessToken> response) {
        if (response.code() == 401) {
            showDialogWithButtons(getString(R.string.login_error_social_title), getString(R.string.login_error_social_description),
                    getString(R.string.action_register), getString(R.string.action_cancel), true, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            startRegistration();
                        }
                    });
        } else {
            handleError(response);
        }
    }

    /**
     * Same flow as loginWithGoogle. The two strings are sent as username and password with the
     * grant type "facebook", and failures use the social error handling.
     */
    protected void loginWithFacebook(String username, String password) {
        showProgress();
        addDisposable(ApiClient.getService()
                .requestTokenWithFacebook(ApiClient.getAppToken(), username, password, "facebook", "read write")
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<AccessToken>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgress();
                        showNetworkError(throwable);
                    }

                    @Override
                    public void onSuccess(Response<AccessToken> response) {
                        if (response.isSuccessful()) {
                            CacheManager.getInstance().setAccessToken(response.body());
                            CacheManager.getInstance().clearRegistrationRequest();
                            onAuthSuccess();
                        } else {
                            dismissProgress();
                            handleSocialLoginError(response);
                        }
                    }
                }));
    }

    /**
     * Finishes this activity after starting CountryClubActivity, so pressing back from
     * registration does not return to this screen.
     */
    protected void startRegistration() {
        startActivity(new Intent(this, CountryClubActivity.class));
        finish();
    }

    /**
     * Called only after the token has been cached. The default opens the main activity, and
     * subclasses can override it to go elsewhere.
     */
    protected void onAuthSuccess() {
        openMainActivity();
    }
}

/*
 * Collects a user name, a country, an optional referral code and an avatar for a pending
 * registration, then chains server calls to complete it. sendData checks the name and country and
 * then starts submitAvatar. submitAvatar shows one progress indicator and, under the cached
 * registration token, uploads an image file, sends an image URL or skips both, then hands off to
 * onAvatarSubmitted to send the profile details. When the details are accepted, the saved login
 * parameters pick one of three token requests; each stores the access token and continues to
 * loadUserAndOpenTrainingMap. Each failing step dismisses the progress and reports the error,
 * while the successful path keeps it visible until the user is loaded.
 */
package com.lorrodex.teritorio.ui.profile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.AccessToken;
import com.lorrodex.teritorio.data.models.Country;
import com.lorrodex.teritorio.data.models.LoginParams;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.country.CountryActivity;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.Single;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Activity for setting a user name and a country.
 */
public class CreateProfileActivity extends AvatarPickerActivity {

    /**
     * The four view fields and three strings below are filled by CreateProfileActivity_ViewBinding
     * when onCreate calls ButterKnife.bind; the view fields are null before that call and after
     * unbind.
     */
    @BindView(R.id.action_bar_title)
    TextView action_bar_title;
    @BindView(R.id.username_input)
    EditText username_input;
    @BindView(R.id.country_value)
    TextView country_value;
    @BindView(R.id.create_profile_code_input)
    EditText codeInput;

    /**
     * Stays null until CountryActivity returns a country. sendData refuses to submit while it is
     * null, and onAvatarSubmitted relies on that when it reads the id.
     */
    private Country selectedCountry;

    @BindString(R.string.create_profile_error_username_empty)
    String errorUsernameEmpty;
    @BindString(R.string.create_profile_error_username_length)
    String errorUsernameLength;
    @BindString(R.string.create_profile_error_country)
    String errorCountry;

    /**
     * Logs in again with the saved login parameters.
     */
    private void loginWithSavedParams() {
        // Saved parameters are expected here, because onCreate finishes the activity when they are
        // missing. The method is compared ignoring case, so "Password" also takes the first
        // branch; a method matching none of the three calls nothing.
        LoginParams params = CacheManager.getInstance().getLoginParams();
        if ("password".equalsIgnoreCase(params.getMethod())) {
            loginWithPassword(params.getEmail(), params.getPassword());
        } else if ("facebook".equalsIgnoreCase(params.getMethod())) {
            loginWithFacebook(params.getEmail(), params.getPassword());
        } else if ("google".equalsIgnoreCase(params.getMethod())) {
            // For the "google" method, the saved password field carries the token that is passed
            // to requestTokenWithIdToken.
            loginWithGoogle(params.getPassword());
        }
    }

    /**
     * Loads the current user and opens the training map.
     */
    private void loadUserAndOpenTrainingMap() {
        // Last step of the chain: progress is dismissed here on both outcomes, and the loaded user
        // is cached before openTrainingMap(true) runs.
        addDisposable(ApiClient.getService().getMe()
                .subscribeWith(new DisposableSingleObserver<Response<User>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showNetworkError(e);
                    }

                    @Override
                    public void onSuccess(Response<User> response) {
                        dismissProgress();
                        if (response.isSuccessful()) {
                            CacheManager.getInstance().setUser(response.body());
                            openTrainingMap(true);
                        } else {
                            handleError(response);
                        }
                    }
                }));
    }

    private void showSelectedCountry() {
        // Called only from onActivityResult right after selectedCountry is assigned, so it is
        // non-null here.
        country_value.setText(selectedCountry.getName());
        country_value.setTextColor(Color.WHITE);
    }

    /**
     * Login using account credentials.
     */
    private void loginWithPassword(String email, String password) {
        // On success the progress stays visible, because loadUserAndOpenTrainingMap dismisses it once the
        // user is loaded.
        addDisposable(ApiClient.getService().requestTokenWithPassword(ApiClient.getAppToken(), email, password, "password", "read write")
                .subscribeWith(new DisposableSingleObserver<Response<AccessToken>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showNetworkError(e);
                    }

                    @Override
                    public void onSuccess(Response<AccessToken> response) {
                        if (response.isSuccessful()) {
                            // The access token is stored before loadUserAndOpenTrainingMap runs, since
                            // getCurrentUser is called next.
                            CacheManager.getInstance().setAccessToken(response.body());
                            // The registration request is cleared only after the access token is
                            // stored; the Facebook and Google paths make the same two cache writes
                            // in the same order.
                            CacheManager.getInstance().clearRegistrationRequest();
                            loadUserAndOpenTrainingMap();
                        } else {
                            dismissProgress();
                            handleError(response);
                        }
                    }
                }));
    }

    /**
     * Login using Facebook.
     */
    private void loginWithFacebook(String email, String password) {
        // Same flow as loginWithPassword, with grant type "facebook" and the saved email and
        // password fields sent as the credentials.
        addDisposable(ApiClient.getService().requestTokenWithFacebook(ApiClient.getAppToken(), email, password, "facebook", "read write")
                .subscribeWith(new DisposableSingleObserver<Response<AccessToken>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showNetworkError(e);
                    }

                    @Override
                    public void onSuccess(Response<AccessToken> response) {
                        if (response.isSuccessful()) {
                            CacheManager.getInstance().setAccessToken(response.body());
                            CacheManager.getInstance().clearRegistrationRequest();
                            loadUserAndOpenTrainingMap();
                        } else {
                            dismissProgress();
                            handleError(response);
                        }
                    }
                }));
    }

    /**
     * Login using Google account.
     */
    private void loginWithGoogle(String token) {
        addDisposable(ApiClient.getService().requestTokenWithIdToken(ApiClient.getAppToken(), token, "google", "read write")
                .subscribeWith(new DisposableSingleObserver<Response<AccessToken>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showNetworkError(e);
                    }

                    @Override
                    public void onSuccess(Response<AccessToken> response) {
                        if (response.isSuccessful()) {
                            CacheManager.getInstance().setAccessToken(response.body());
                            CacheManager.getInstance().clearRegistrationRequest();
                            loadUserAndOpenTrainingMap();
                        } else {
                            dismissProgress();
                            handleError(response);
                        }
                    }
                }));
    }

    /**
     * Loads the fragment for selecting an avatar.
     */
    @Override
    void showAvatarChooser() {
        // Replaces whatever fragment is in the photo holder, such as the preview, with a new
        // SelectAvatarFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_fragment_holder, SelectAvatarFragment.newInstance()).commit();
    }

    /**
     * Uploads the chosen avatar file or sets the avatar URL, then saves the profile.
     */
    @Override
    void submitAvatar() {
        // This progress spans the whole chain through avatar, details, login and user load; every
        // failure path below dismisses it.
        showProgress();
        // The registration token authorizes both avatar calls and submitRegistrationDetails;
        // without it nothing is sent and a generic error is shown.
        String token = CacheManager.getInstance().getRegistrationToken();

        if (token != null) {
            Single<Response<Void>> request;
            // A picked file takes precedence over an image URL; if neither is set, the avatar step
            // is skipped and the details are sent directly.
            if (getImageFile() != null) {

                // A file reference that no longer exists on disk stops the chain before any
                // request is made.
                if (!getImageFile().exists()) {
                    showToast(getString(R.string.error_photo));
                    dismissProgress();
                    return;
                }

                // Sends the file as the multipart form field "avatar", using the file's own name
                // and a wildcard image media type.
                MultipartBody.Part part =
                        MultipartBody.Part.createFormData("avatar", getImageFile().getName(), RequestBody.create(MediaType.parse("image/*"), getImageFile()));
                request = ApiClient.getService().uploadRegistrationAvatar(token, part);

                addDisposable(request.subscribeWith(new DisposableSingleObserver<Response<Void>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showNetworkError(e);
                    }

                    @Override
                    public void onSuccess(Response<Void> response) {
                        if (response.isSuccessful()) {
                            onAvatarSubmitted();
                        } else {
                            dismissProgress();
                            handleError(response);
                        }
                    }
                }));
            } else if (getImageUrl() != null) {
                request = ApiClient.getService().submitRegistrationAvatarUrl(token, getImageUrl());

                addDisposable(request.subscribeWith(new DisposableSingleObserver<Response<Void>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showNetworkError(e);
                    }

                    @Override
                    public void onSuccess(Response<Void> response) {
                        if (response.isSuccessful()) {
                            onAvatarSubmitted();
                        } else {
                            dismissProgress();
                            handleError(response);
                        }
                    }
                }));
            } else {
                // No avatar was chosen, so the progress stays shown and onAvatarSubmitted
                // continues the chain.
                onAvatarSubmitted();
            }
        } else {
            dismissProgress();
            showToast(getString(R.string.error_common));
        }
    }


    /**
     * Saves the user name, country, referral code and push token.
     */
    @Override
    void onAvatarSubmitted() {
        // The token is read from the cache again rather than passed in, so this relies on the
        // cache still holding the value that submitAvatar checked.
        String token = CacheManager.getInstance().getRegistrationToken();
        // The name is trimmed to match sendData's check, so "  runner " is sent as "runner"; the
        // referral code below is sent as typed and may be empty.
        String username = username_input.getText().toString().trim();
        // The push token may be null and is still sent; the sent flag further down is set only
        // when a non-null token went out.
        final String pushToken = FirebaseInstanceId.getInstance().getToken();
        // selectedCountry is non-null here because sendData reaches submitAvatar only once a
        // country is chosen.
        Long countryId = selectedCountry.getId();

        String referralCode = codeInput.getText().toString();

        addDisposable(ApiClient.getService().submitRegistrationDetails(token, username, countryId, referralCode, "android", pushToken)
                .subscribeWith(new DisposableSingleObserver<Response<Void>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showNetworkError(e);
                    }

                    @Override
                    public void onSuccess(Response<Void> response) {
                        if (response.isSuccessful()) {
                            // Once the details are accepted, the saved login parameters obtain an
                            // access token, and the login step dismisses the progress itself.
                            loginWithSavedParams();
                            App.getInstance().logEvent("username_save");
                            App.getInstance().trackEvent("username_save");
                            if (pushToken != null) {
                                CacheManager.getInstance().setPushTokenSent(true);
                            }
                        } else {
                            dismissProgress();
                            handleError(response);
                        }
                    }
                }));
    }

    /**
     * Sets the action bar title.
     */
	protected void setupTitle() {
        action_bar_title.setText(getString(R.string.create_profile_title));
	}

    @Override
    public void setImageFile(File imageFile) {
        super.setImageFile(imageFile);
        // After the base class stores the file, the photo holder switches to the preview fragment.
        showAvatarPreview();
    }

    /**
     * Loads the fragment showing the chosen avatar.
     */
    @Override
    void showAvatarPreview() {
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_fragment_holder, AvatarFragment.newInstance()).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is accepted only when the country screen returned OK for request code 457
        // (the code onCountryClicked uses) with a "country" extra; a cancelled pick keeps any
        // earlier choice.
        if (resultCode == RESULT_OK && requestCode == 457 && data != null && data.getParcelableExtra("country") != null) {
            selectedCountry = data.getParcelableExtra("country");
            showSelectedCountry();
        }
    }

    /**
     * Shows info for the code input.
     */
    @OnClick(R.id.create_profile_code_info)
    void onCodeInfoClicked() {
        showMessageDialog(getString(R.string.create_profile_referral_code_description));
    }

    @OnClick(R.id.country_button)
    void onCountryClicked() {
        playClickSound();
        // Request code 457 must match the check in onActivityResult, or the returned country is
        // ignored.
        startActivityForResult(new Intent(this, CountryActivity.class), 457);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        ButterKnife.bind(this);

        // Starts with the avatar chooser, the same fragment that showAvatarChooser installs.
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_fragment_holder, SelectAvatarFragment.newInstance()).commit();
        // setupTitle writes to action_bar_title, so it must run after ButterKnife.bind.
        setupTitle();

        if (CacheManager.getInstance().getLoginParams() == null) {
            //no data for registration, go away
            showMessageDialog(getString(R.string.error_common));
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted: returning true stops the default handling, and the activity
        // finishes only when the user confirms the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogWithButtons(getString(R.string.confirm_exit_title), getString(R.string.confirm_exit_description),
                    getString(R.string.ok), getString(R.string.action_cancel), true, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sends user data.
     */
    @OnClick(R.id.submit_btn)
    void sendData() {
        playClickSound();
        // Both problems can be reported together. With a blank name and no country, the toast
        // shows errorUsernameEmpty, a newline, then errorCountry; with only the country missing,
        // it shows errorCountry alone.
        if (selectedCountry == null || username_input.getText() == null || TextUtils.isEmpty(username_input.getText().toString().trim())) {
            String message = "";
            if (username_input.getText().toString().trim().length() == 0) {
                message += errorUsernameEmpty;
            }
            if (selectedCountry == null) {
                if (!TextUtils.isEmpty(message)) {
                    message += "\n";
                }
                message += errorCountry;
            }
            showToast(message);
        } else {
            // Validation passed, so selectedCountry is set for onAvatarSubmitted later in the
            // chain.
            submitAvatar();
        }

    }
}

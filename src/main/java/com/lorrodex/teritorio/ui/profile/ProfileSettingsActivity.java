/*
 * Runs the profile settings screen: changing the avatar, logging out, seven server-side
 * notification switches, two locally stored sound switches, and buttons that open web pages.
 * Avatar work swaps one of two fragments into a single holder. A picked photo file uploads at
 * once, while a chosen avatar name is sent when submitAvatar is called. Either path ends by
 * reloading the user into CacheManager and showing the preview again. Notification switches start
 * disabled, are filled from getUserSettings, and only then get listeners; each listener sends
 * every switch's state through saveSettings.
 */
package com.lorrodex.teritorio.ui.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.data.models.UserSettings;
import com.lorrodex.teritorio.ui.external.WebViewActivity;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;
import com.lorrodex.teritorio.ui.widget.SwitchButton;

import io.reactivex.Single;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Extends AvatarPickerActivity, whose image file and image URL feed submitAvatar; the fragments
 * shown here call back into this activity through getActivity().
 */
public class ProfileSettingsActivity extends AvatarPickerActivity {
    @BindView(R.id.action_bar_title) TextView action_bar_title;

    /**
     * The seven switches from here down to the quests switch mirror server-side settings and stay
     * disabled until a getUserSettings reply with a body arrives.
     */
    @BindView(R.id.profile_settings_notifications) SwitchButton profile_settings_notifications;
    @BindView(R.id.profile_settings_dm) SwitchButton profile_settings_dm;
    @BindView(R.id.profile_settings_bs) SwitchButton profile_settings_bs;
    /**
     * The field name and the view id differ here and in the next three fields; each id ends in
     * _notifications.
     */
    @BindView(R.id.profile_settings_upgrade_notifications) SwitchButton profile_settings_upgrade;
    @BindView(R.id.profile_settings_alert_notifications) SwitchButton profile_settings_alert;
    @BindView(R.id.profile_settings_top_teams_notifications) SwitchButton profile_settings_top_teams;
    @BindView(R.id.profile_settings_quests_notifications) SwitchButton profile_settings_quests;

    /**
     * Music and effects are kept only in CacheManager and can be used before the server settings
     * load.
     */
    @BindView(R.id.profile_settings_music) SwitchButton profile_settings_music;
    @BindView(R.id.profile_settings_fx) SwitchButton profile_settings_fx;

    @BindView(R.id.app_version) TextView app_version;

    /**
     * Last settings the server confirmed. It is null until getUserSettings succeeds, and changes
     * only on a server reply.
     */
    private UserSettings userSettings;

    /** Settings updates sent and not yet answered. */
    private int pendingSettingsSaves;

    @BindString(R.string.action_confirm) String actionConfirmStr;
    @BindString(R.string.profile_settings_logout_confirm_desc) String confirmLogoutStr;
    /**
     * Holds the profile_settings_title string, which setupTitle puts in the action bar.
     */
    @BindString(R.string.profile_settings_title) String setAvatarStr;

    // region Avatar stuff

    @Override
    public void setImageFile(File mImageFile) {
        super.setImageFile(mImageFile);
        // Because the file is stored and submitted at once, picking a photo starts its upload with
        // no save step.
        submitAvatar();
    }

    @Override
    public void showAvatarPreview() {
        // This method and showAvatarChooser replace the same holder, so at most one of the two
        // fragments is shown; commit runs the swap later, not during this call.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.photo_fragment_holder, AvatarFragment.newInstance())
                .commit();
    }

    @Override
    public void showAvatarChooser() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.photo_fragment_holder, SelectAvatarFragment.newInstance())
                .commit();
    }

    @Override
    void submitAvatar() {
        // Progress goes up before any check, so every branch below must dismiss it; the success
        // paths leave that to onAvatarSubmitted.
        showProgress();

        Single<Response<Void>> request;
        io.reactivex.observers.DisposableSingleObserver<Response<Void>> consumer;

        // A picked file takes priority over a chosen avatar name, and when neither is set no
        // request is sent.
        if (getImageFile() != null) {
            // A file that no longer exists on disk is reported to the user and no request is sent.
            if (!getImageFile().exists()) {
                showToast(getString(R.string.error_photo));
                dismissProgress();
                return;
            }

            MultipartBody.Part part = MultipartBody.Part.createFormData(
                    "file", getImageFile().getName(),
                    RequestBody.create(MediaType.parse("image/*"), getImageFile()));

            request = ApiClient.getService().uploadAvatar(part);
            consumer = new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
                @Override
                public void onSuccess(Response<Void> response) {
                    // On success the progress stays up; onAvatarSubmitted dismisses it once the user
                    // is reloaded.
                    if (response.isSuccessful()) {
                        onAvatarSubmitted();
                        return;
                    }
                    dismissProgress();
                    handleError(response);
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                    showNetworkError(e);
                }
            };
        } else if (getImageUrl() != null) {
            // The image URL is sent unchanged; SelectAvatarFragment sets it to a key from the
            // server's avatar map.
            request = ApiClient.getService().setAvatarName(getImageUrl());
            consumer = new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
                @Override
                public void onSuccess(Response<Void> response) {
                    if (response.isSuccessful()) {
                        onAvatarSubmitted();
                        return;
                    }
                    dismissProgress();
                    handleError(response);
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                    showNetworkError(e);
                }
            };
        } else {
            // With neither a file nor a name, the progress is dropped and the method returns
            // without a request.
            dismissProgress();
            return;
        }

        addDisposable(request.subscribeWith(consumer));
    }

    @Override
    void onAvatarSubmitted() {
        // Fetches the user again so that CacheManager holds the new avatar, then swaps the chooser
        // back to the preview; progress is dismissed here on every outcome.
        addDisposable(ApiClient.getService().getMe().subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<User>>() {
            @Override
            public void onSuccess(Response<User> response) {
                dismissProgress();

                if (response.isSuccessful()) {
                    CacheManager.getInstance().setUser(response.body());
                    ProfileSettingsActivity.this.showAvatarPreview();
                    return;
                }
                handleError(response);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                showNetworkError(e);
            }
        }));
    }

    /**
     * Needs the bound view, so it runs only after ButterKnife.bind in onCreate.
     */
    protected void setupTitle() {
        action_bar_title.setText(setAvatarStr);
    }

    // endregion

    // region Logout

    @OnClick(R.id.logout_btn) void confirmLogout() {
        playClickSound();

        // The logout event is tracked only after the user confirms, so cancelling the dialog sends
        // nothing.
        showConfirmDialog(confirmLogoutStr, actionConfirmStr, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                App.getInstance().trackEvent("log_out");
                requestLogout();
            }
        });
    }

    @SuppressLint("CheckResult")
    private void requestLogout() {
        showProgress();

        // Any reply from the server, successful or not, leads to logout(); only a network failure
        // keeps the screen open and shows an error.
        ApiClient.getService().logout().subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
            @Override
            public void onSuccess(Response<Void> response) {
                logout();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                showNetworkError(e);
            }
        });
    }

    // endregion

    // region Settings

    private void loadSettings() {
        // These seven switches are disabled so that none can be toggled before the server's values
        // are shown.
        setViewEnabled(profile_settings_dm, false);
        setViewEnabled(profile_settings_bs, false);
        setViewEnabled(profile_settings_notifications, false);
        setViewEnabled(profile_settings_upgrade, false);
        setViewEnabled(profile_settings_alert, false);
        setViewEnabled(profile_settings_top_teams, false);
        setViewEnabled(profile_settings_quests, false);

        addDisposable(ApiClient.getService().getUserSettings().subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<UserSettings>>() {
            @Override
            public void onSuccess(Response<UserSettings> response) {
                if (response.isSuccessful()) {
                    // A successful reply with no body leaves the switches disabled and without
                    // listeners.
                    userSettings = response.body();
                    if (userSettings != null){
                        // Order matters here: the switches are set before any listener is
                        // attached, so these setChecked calls can't reach saveSettings.
                        updateSwitches();
                        bindSettingListeners();
                    }
                } else {
                    handleError(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                // loadSettings runs only from onCreate, so after this error the seven switches
                // stay disabled until the activity is created again.
                showNetworkError(e);
            }
        }));

        // Music and effects read and write CacheManager directly, with no server call.
        profile_settings_music.setChecked(CacheManager.getInstance().isMusicEnabled());
        profile_settings_music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.getInstance().trackEvent(isChecked ? "music_on" : "music_off");

                playClickSound();
                CacheManager.getInstance().setMusicEnabled(isChecked);
            }
        });

        profile_settings_fx.setChecked(CacheManager.getInstance().isFxEnabled());
        profile_settings_fx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.getInstance().trackEvent(isChecked ? "sound_effects_on" : "sound_effects_off");

                // The effects switch also applies the new state through setSoundsEnabled, and only
                // then stores it.
                setSoundsEnabled(isChecked);
                playClickSound();
                CacheManager.getInstance().setFxEnabled(isChecked);
            }
        });
    }

    private void bindSettingListeners() {
        // The first settings reply is the only caller, so the switches are enabled and get their
        // listeners at the same moment.
        setViewEnabled(profile_settings_dm, true);
        setViewEnabled(profile_settings_bs, true);
        setViewEnabled(profile_settings_notifications, true);
        setViewEnabled(profile_settings_upgrade, true);
        setViewEnabled(profile_settings_alert, true);
        setViewEnabled(profile_settings_top_teams, true);
        setViewEnabled(profile_settings_quests, true);

        // Each listener tracks its own event name and then sends all seven states, passing its own
        // switch so that a failure flips back only that one.
        profile_settings_notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playClickSound();
                App.getInstance().trackEvent("info_notifications_" + (isChecked ? "on" : "off"));

                saveSettings(profile_settings_notifications);
            }
        });

        profile_settings_dm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playClickSound();
                App.getInstance().trackEvent("chat_notifications_" + (isChecked ? "on" : "off"));

                saveSettings(profile_settings_dm);
            }
        });

        profile_settings_bs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playClickSound();
                App.getInstance().trackEvent("attack_notifications_" + (isChecked ? "on" : "off"));

                saveSettings(profile_settings_bs);
            }
        });

        profile_settings_upgrade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playClickSound();
                App.getInstance().trackEvent("upgrade_notifications_" + (isChecked ? "on" : "off"));

                saveSettings(profile_settings_upgrade);
            }
        });

        profile_settings_alert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playClickSound();
                App.getInstance().trackEvent("alert_notifications_" + (isChecked ? "on" : "off"));

                saveSettings(profile_settings_alert);
            }
        });

        profile_settings_top_teams.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playClickSound();
                App.getInstance().trackEvent("top_teams_notifications_" + (isChecked ? "on" : "off"));

                saveSettings(profile_settings_top_teams);
            }
        });

        profile_settings_quests.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playClickSound();
                App.getInstance().trackEvent("quests_notifications_" + (isChecked ? "on" : "off"));

                saveSettings(profile_settings_quests);
            }
        });
    }

    private void updateSwitches() {
        // The pairing of switches and getters here must stay in step with the argument order in
        // saveSettings.
        profile_settings_notifications.setChecked(userSettings.isPushNotificationGeneral());
        profile_settings_dm.setChecked(userSettings.isPushNotificationDirectMessage());
        profile_settings_bs.setChecked(userSettings.isPushNotificationFieldBesieged());
        profile_settings_upgrade.setChecked(userSettings.isPushNotificationUpgrade());
        profile_settings_alert.setChecked(userSettings.isPushNotificationAlert());
        profile_settings_top_teams.setChecked(userSettings.isPushNotificationTopTeams());
        profile_settings_quests.setChecked(userSettings.isPushNotificationQuestAssigned());
    }

    /**
     * Every change sends all seven switches' states in this order: general, direct message, field
     * besieged, upgrade, alert, top teams, quest assigned. On success the server's reply replaces
     * userSettings and, once no other update is pending, redraws every switch, not only the one
     * touched.
     */
    private void saveSettings(final SwitchButton switchButton) {
        // The count goes up before the request starts, and each reply path below lowers it once,
        // so it is back to zero once every reply is in.
        pendingSettingsSaves++;
        addDisposable(ApiClient.getService().updateSettings(
                profile_settings_notifications.isChecked(),
                profile_settings_dm.isChecked(),
                profile_settings_bs.isChecked(),
                profile_settings_upgrade.isChecked(),
                profile_settings_alert.isChecked(),
                profile_settings_top_teams.isChecked(),
                profile_settings_quests.isChecked()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<UserSettings>>() {
            @Override
            public void onSuccess(Response<UserSettings> response) {
                pendingSettingsSaves--;
                if (response.isSuccessful()) {
                    userSettings = response.body();
                    // Only the last outstanding reply redraws. Example: toggling dm and then bs
                    // quickly raises the count to 2; the first reply lowers it to 1 and only
                    // stores its settings, and the second lowers it to 0 and redraws all seven
                    // from its body, so an older reply can't undo the later toggle on screen.
                    if (pendingSettingsSaves == 0) {
                        updateSwitches();
                    }
                    return;
                }
                // The update failed, so the switch goes back to its previous state
                switchButton.setCheckState(!switchButton.isChecked());
                handleError(response);
            }

            @Override
            public void onError(Throwable e) {
                pendingSettingsSaves--;
                // Applies the same flip-back as an unsuccessful reply, for a request that got no
                // answer at all.
                switchButton.setCheckState(!switchButton.isChecked());
                showNetworkError(e);
            }
        }));
    }

    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_settings);
        // Views and strings must be bound before setupTitle, showAvatarPreview and loadSettings
        // use them.
        ButterKnife.bind(this);

        // The version text is filled from literal values passed into the format string, not read
        // from the installed package.
        app_version.setText(getString(R.string.profile_settings_version, "2.6.1", 91));

        setupTitle();
        // The screen opens on the avatar preview; the chooser replaces it only through
        // showAvatarChooser.
        showAvatarPreview();

        loadSettings();
    }

    @OnClick(R.id.actionbar_back) void onHomeClicked() {
        playBackSound();

        finish();
    }

    // region Legal

    @OnClick(R.id.help_btn) void startHelpActivity() {
        playClickSound();
        App.getInstance().trackScreen("profile_help");
        // The three legal buttons differ only in their tracked screen name and the number passed
        // to openWebPage.
        openWebPage(2);
    }

    @OnClick(R.id.privacy_btn) void startPrivacyActivity() {
        playClickSound();
        App.getInstance().trackScreen("profile_privacy");
        openWebPage(3);
    }

    @OnClick(R.id.terms_btn) void startTermsActivity() {
        playClickSound();
        App.getInstance().trackScreen("profile_tos");
        openWebPage(4);
    }

    /**
     * The number is passed unchanged as the action extra, and WebViewActivity decides what to show
     * for it.
     */
    private void openWebPage(int action) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("action", action);
        startActivity(intent);
    }

    //endregion
}

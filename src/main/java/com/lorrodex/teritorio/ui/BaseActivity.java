/*
 * Abstract base for the app's screens that gathers shared navigation, dialogs, sounds, error
 * handling, field attacks and rewarded ads. onResume subscribes to app-wide event streams
 * (incoming attacks, finished challenges, new rank, top teams, clan wins, map messages) and
 * onPause disposes them, so those popups appear only on the screen in front. An attack runs
 * through checkTimeoutThen, then an optional confirmation, then occupyField, whose error codes
 * lead to the no-gold dialog, the ban or email checks, or a reward-video offer. A reward video
 * runs as prompt, ad load, ad close and then a server request that fires only once the ad granted
 * its reward. Network requests are collected in disposables and torn down with dialogs and sounds
 * in onDestroy.
 */
package com.lorrodex.teritorio.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyZone;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.PageUrls;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.api.ErrorParser;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.push.PushRegistrar;
import com.lorrodex.teritorio.data.util.AdColonyBaseListener;
import com.lorrodex.teritorio.data.util.NetworkChecker;
import com.lorrodex.teritorio.data.util.ResultCallback;
import com.lorrodex.teritorio.data.util.StringUtils;
import com.lorrodex.teritorio.data.util.TimeUtils;
import com.lorrodex.teritorio.data.models.AttackData;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.data.models.ClanChallengeWinInfo;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.GenericError;
import com.lorrodex.teritorio.data.models.Quest;
import com.lorrodex.teritorio.data.models.TeamItem;
import com.lorrodex.teritorio.data.models.TeamsInfo;
import com.lorrodex.teritorio.data.models.TimeoutData;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.attack.AttackDataStore;
import com.lorrodex.teritorio.ui.attack.AttackRefreshBus;
import com.lorrodex.teritorio.ui.billing.PurchaseActivity;
import com.lorrodex.teritorio.ui.challenge.ChallengeFinishedViewHolder;
import com.lorrodex.teritorio.ui.challenge.ChallengeUpdates;
import com.lorrodex.teritorio.ui.chat.ChatActivity;
import com.lorrodex.teritorio.ui.clan.ClanChallengeEvents;
import com.lorrodex.teritorio.ui.clubs.ChooseClubActivity;
import com.lorrodex.teritorio.ui.fields.FieldSingleActivity;
import com.lorrodex.teritorio.ui.fields.FieldsListActivity;
import com.lorrodex.teritorio.ui.map.MapActivity;
import com.lorrodex.teritorio.ui.map.StringEventBus;
import com.lorrodex.teritorio.ui.map.TeamsInfoEventBus;
import com.lorrodex.teritorio.ui.map.TrainingMapActivity;
import com.lorrodex.teritorio.ui.profile.MyProfileActivity;
import com.lorrodex.teritorio.ui.register.ConfirmEmailActivity;
import com.lorrodex.teritorio.ui.register.RegisterActivity;
import com.lorrodex.teritorio.ui.splash.MainActivity;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;
import com.lorrodex.teritorio.ui.unity.UnityNewProcessPlayerActivity;
import com.lorrodex.teritorio.ui.unity.UnityPlayerActivity;
import com.lorrodex.teritorio.ui.user.UserActivity;
import com.lorrodex.teritorio.ui.user.UserEventBus;
import com.lorrodex.teritorio.ui.util.SoundManager;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;
import com.lorrodex.teritorio.ui.widget.ProgressDialog;
import com.lorrodex.teritorio.ui.widget.TeamProgressView;
import com.lorrodex.teritorio.ui.widget.TutorialOverlay;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Implements SoundsLoadedListener so SoundManager can report back through onSoundsLoaded once
 * loading finishes. Subclasses opt out of the global event popups by overriding
 * shouldObserveEvents.
 */
public abstract class BaseActivity extends AppCompatActivity implements SoundManager.SoundsLoadedListener {
    /**
     * Holds every request subscription started through addDisposable. It is disposed once in
     * onDestroy, so results arriving after that are dropped.
     */
    protected CompositeDisposable disposables;
    /**
     * True once the user has tapped watch. A preloaded ad that fills while this is false is kept
     * in rewardAd instead of being shown.
     */
    private boolean adRequested = false;
    /**
     * False until the first onResume finishes, so the training quest reload runs only on later
     * resumes and not on the one right after onCreate.
     */
    private boolean wasResumed;
    private ProgressDialog progressDialog;
    private AlertDialog timeoutDialog;
    /**
     * Event stream subscriptions are created in onResume when null or disposed, and disposed in
     * onPause.
     */
    private Disposable attackSubscription;
    private Disposable challengeSubscription;
    private Disposable rankSubscription;
    private Disposable teamsSubscription;
    private Disposable clanWinSubscription;
    private Disposable mapMessageSubscription;
    /**
     * Attacks that arrived while an attack popup was showing. Because this is a stack, the most
     * recent waiting attack is shown next.
     */
    private Stack<AttackData> pendingAttacks = new Stack<>();
    private PopupWindow attackPopup;
    /**
     * Ad delivered by the last filled request. It is cleared when a new load starts and destroyed
     * in onDestroy.
     */
    private AdColonyInterstitial rewardAd;
    /**
     * Package-visible and reused by every confirm helper, so each new confirm dialog replaces the
     * previous reference and only the latest is dismissed in onDestroy.
     */
    ConfirmDialog confirmDialog;
    private ConfirmDialog iconConfirmDialog;
    private AlertDialog noGoldDialog;
    private AlertDialog rewardVideoDialog;
    private SoundManager soundPlayer;
    /**
     * Raw resource ids handed to SoundManager. The list starts with the two menu clicks, and
     * subclasses append more with addSoundId.
     */
    private List<Integer> soundIds = new ArrayList<>();
    /**
     * Set by onSoundsLoaded and reset to false each time loadSounds starts.
     */
    private boolean soundsLoaded;
    /**
     * Copied from the cached FX setting on each resume and checked by playSound. The player itself
     * is always enabled, so this flag alone gates playback.
     */
    private boolean soundsEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AdColony is configured only when a user is cached. It uses that user's id as the
        // AdColony user id and registers four zones. Without a cached user, no ad setup happens
        // here.
        User user = CacheManager.getInstance().getUser();
        if(user != null){
            AdColony.configure(this, new AdColonyAppOptions().setUserID(String.valueOf(CacheManager.getInstance().getUser().getId())),
                    getString(R.string.ad_colony_app_id), "ADCOLONY_ZONE_ID_1", "ADCOLONY_ZONE_ID_2", "ADCOLONY_ZONE_ID_3", "ADCOLONY_ZONE_ID_4");
        }
        // The sound player and disposables are created before initSounds, so loadSounds and later
        // requests can rely on them.
        soundPlayer = new SoundManager();
        disposables = new CompositeDisposable();
        wasResumed = false;
        initSounds();
    }

    /**
     * Clears the cached account state and the push registration, then restarts at MainActivity,
     * whose flags remove every screen of the logged-in session from the back stack.
     */
    public void logout() {
        CacheManager.getInstance().reset();
        PushRegistrar.unregister(this);
        openMainActivity();
    }

    public void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity already in the stack, leaving
        // the started one alone. openMap, openClubSelection, openConfirmEmail and openTrainingMap
        // use the same pair.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void openMap() {
        Intent intent = new Intent(this, MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void openClubSelection() {
        Intent intent = new Intent(this, ChooseClubActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Disabled views are drawn at half opacity: false gives alpha 0.5, and true restores 1.0.
     */
    public void setViewEnabled(View view, boolean value) {
        view.setEnabled(value);
        view.setAlpha(value ? 1.0f : 0.5f);
    }

    /**
     * Uses the shared progress text; showProgressDialog replaces any earlier progress dialog.
     */
    public void showProgress() {
        showProgressDialog(getString(R.string.progress_text));
    }

    /**
     * Does nothing when no progress dialog was ever shown, which matters because several request
     * paths call it unconditionally.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void openConfirmEmail() {
        Intent intent = new Intent(this, ConfirmEmailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @SuppressLint("InflateParams")
    public void showOccupyToast() {
        Toast toast = new Toast(this);
        // The toast is anchored to the bottom and lifted by the action-bar dimension from the
        // bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, getResources().getDimensionPixelOffset(R.dimen.actionbar_size));
        toast.setDuration(Toast.LENGTH_SHORT);

        // Inflated without a parent because the Toast owns its view, hence the InflateParams
        // suppression.
        View toastView = getLayoutInflater().inflate(R.layout.occupy_toast, null, false);
        toast.setView(toastView);

        toast.show();
    }

    public void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // Passes allow_login as true, then finishes this screen so Back does not return to it.
        intent.putExtra("allow_login", true);
        startActivity(intent);
        finish();
    }

    public void openMyProfile() {
        startActivity(new Intent(this, MyProfileActivity.class));
    }

    public void openUserProfile(long userId) {
        Intent intent = new Intent(this, UserActivity.class);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }

    public void openFieldsList() {
        startActivity(new Intent(this, FieldsListActivity.class));
    }

    public void openPurchase() {
        // Tracks the gold event and the purchase screen before opening it. Every buy tap in the
        // no-gold dialog goes through here.
        App.getTracker().trackEvent("get_more_gold");
        App.getTracker().trackScreen("buy_transfer_page");
        startActivity(new Intent(this, PurchaseActivity.class));
    }

    public void showDefaultNoGoldDialog() {
        showNoGoldDialog(R.string.action_cancel, null);
    }

    /**
     * cancelTextId relabels the cancel button. The listener, when given, hears BUTTON_POSITIVE
     * before the purchase screen opens and BUTTON_NEGATIVE on cancel. The dialog dismisses itself
     * in both cases.
     */
    public void showNoGoldDialog(int cancelTextId, DialogInterface.OnClickListener listener) {
        noGoldDialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(R.layout.dialog_no_gold)
                .create();

        // Views are looked up in the show listener because the layout passed to setView is only
        // inflated once the dialog is shown. Before that, findViewById returns null.
        noGoldDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                noGoldDialog.findViewById(R.id.no_gold_buy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        openPurchase();
                        noGoldDialog.dismiss();
                    }
                });
                Button cancelButton = (Button) noGoldDialog.findViewById(R.id.no_gold_cancel);
                cancelButton.setText(cancelTextId);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        noGoldDialog.dismiss();
                    }
                });
            }
        });

        UiUtils.showDialog(noGoldDialog);
    }

    /**
     * Registers the two menu sounds and starts loading. A subclass overriding this should add its
     * ids and still reach loadSounds.
     */
    protected void initSounds() {
        soundIds.add(R.raw.menu_click);
        soundIds.add(R.raw.menu_click_back);
        loadSounds();
    }

    protected void loadSounds() {
        // Cleared first so that areSoundsLoaded reports false until this load calls
        // onSoundsLoaded.
        soundsLoaded = false;
        soundPlayer.setSoundIds(soundIds);
        soundPlayer.setEnabled(true);
        // Init failures are only printed. soundsLoaded stays false, and the activity keeps running
        // without sound.
        try {
            soundPlayer.init(this, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean areSoundsLoaded() {
        return soundsLoaded;
    }

    @Override
    public void onSoundsLoaded() {
        soundsLoaded = true;
    }

    /**
     * Stops every playing sound before releasing the player; this is called from onDestroy.
     */
    protected void releaseSounds() {
        soundPlayer.stopAll();
        soundPlayer.release();
    }

    protected void setSoundsEnabled(boolean soundsEnabled) {
        this.soundsEnabled = soundsEnabled;
    }

    public void playClickSound() {
        playSound(R.raw.menu_click);
    }

    public void playBackSound() {
        playSound(R.raw.menu_click_back);
    }

    /**
     * Only appends to the id list. The list reaches the player when loadSounds calls setSoundIds.
     */
    protected void addSoundId(int id) {
        soundIds.add(id);
    }

    /**
     * Plays nothing while FX are off in the cached settings, because soundsEnabled gates every
     * call.
     */
    protected void playSound(int id) {
        if (soundsEnabled) {
            soundPlayer.play(id);
        }
    }

    /**
     * Picks the Unity host activity used for challenges and conquer results. Devices whose
     * manufacturer matches the checked string (case ignored) get the in-process activity; every
     * other device gets the separate-process one.
     */
    public Class getUnityActivityClass() {
        return Build.MANUFACTURER.equalsIgnoreCase("samsung") ?
                UnityPlayerActivity.class :
                UnityNewProcessPlayerActivity.class;
    }

    public void openFieldSingle(double lat, double lng) {
        Intent intent = new Intent(this, FieldSingleActivity.class);
        intent.putExtra("latitude", lat);
        intent.putExtra("longitude", lng);
        // Request code 654 has no case in this class's onActivityResult, so its result goes to
        // super unless a subclass handles it.
        startActivityForResult(intent, 654);
    }

    /**
     * Skipped if any tutorial is already showing. The overlay circle is centred at half of 64dp on
     * both axes, with a size argument of 1.2 times 64dp. For example, at density 2 the size is
     * 128px, giving a centre of (64, 64) and an argument of 153.6. Dismissing the overlay finishes
     * the activity.
     */
    public void showBackButtonTutorial() {
        if (TutorialManager.getInstance().isTutorialShowing(this)) {
            return;
        }
        int size = UiUtils.dpToPx(this, 64);
        TutorialOverlay.Builder tutorialBuilder = TutorialManager.getInstance().createBuilder(this, null)
                .setLayout(R.layout.tutorial_back_button);
        float px = size / 2;
        tutorialBuilder.circle(px, px, size * 1.2f).onDismiss(new TutorialOverlay.DismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        }).show();
    }

    /**
     * Joins latitude and longitude with a comma in their default string forms, so 52.5 and 13.4
     * give "52.5,13.4". A null location gives null.
     */
    public String formatLocation(Location location) {
        if (location != null) {
            return String.format("%s,%s", location.getLatitude(), location.getLongitude());
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 656 is the request code openChallenge uses; any other code goes to super.
        switch (requestCode) {
            case 656:
                // Only an OK result that carries a challenge extra is handled. Cancelled or empty
                // results are ignored.
                if (resultCode == RESULT_OK && data != null) {
                    Challenge challenge = data.getParcelableExtra("challenge");
                    if (challenge != null) {
                        handleChallengeResult(challenge);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * For a finished challenge, the cached received-challenge counter drops by one and attack data
     * is refreshed. The result dialog is shown only outside training mode. Unfinished challenges
     * change nothing.
     */
    protected void handleChallengeResult(Challenge challenge) {
        if (challenge.isFinished()) {
            CacheManager.getInstance().addChallengeReceived(-1);
            AttackRefreshBus.getInstance().refresh();
            if (!CacheManager.getInstance().isTrainingMode()) {
                showChallengeFinished(challenge);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Request subscriptions are disposed first, so late responses do not try to show dialogs
        // while teardown runs.
        disposables.dispose();
        releaseSounds();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (iconConfirmDialog != null) {
            iconConfirmDialog.dismiss();
        }
        if (noGoldDialog != null) {
            noGoldDialog.dismiss();
        }
        if (timeoutDialog != null) {
            timeoutDialog.dismiss();
        }
        if (rewardVideoDialog != null) {
            rewardVideoDialog.dismiss();
        }
        if (attackPopup != null) {
            // The dismiss listener is removed first, so closing the popup here does not chain into
            // showing the next pending attack.
            attackPopup.setOnDismissListener(null);
            if (attackPopup.isShowing()) {
                attackPopup.dismiss();
            }
        }
        if (rewardAd != null) {
            rewardAd.destroy();
        }
        // Removes the reward listener registered in loadRewardAd, so the ad SDK does not call back
        // into this destroyed activity.
        AdColony.removeRewardListener();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Disposing every event stream on pause means events arriving while another screen is in
        // front are not shown here. onResume resubscribes.
        if (attackSubscription != null) {
            attackSubscription.dispose();
        }
        if (challengeSubscription != null) {
            challengeSubscription.dispose();
        }
        if (rankSubscription != null) {
            rankSubscription.dispose();
        }
        if (teamsSubscription != null) {
            teamsSubscription.dispose();
        }
        if (clanWinSubscription != null) {
            clanWinSubscription.dispose();
        }
        if (mapMessageSubscription != null) {
            mapMessageSubscription.dispose();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The FX setting is read again on each resume, so a change made on another screen takes
        // effect on return.
        soundsEnabled = CacheManager.getInstance().isFxEnabled();
        UiUtils.enableImmersiveMode(getWindow());
        // The null-or-disposed checks stop a second resume without a pause from stacking duplicate
        // subscriptions. Each stream delivers on the main thread because its handler builds UI.
        if (shouldObserveEvents()) {
            if (attackSubscription == null || attackSubscription.isDisposed()) {
                attackSubscription = AttackDataStore.getInstance().observe().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<AttackData>() {
                            @Override
                            public void accept(AttackData data) throws Exception {
                                showAttackToast(data);
                            }
                        });
            }
            if (challengeSubscription == null || challengeSubscription.isDisposed()) {
                challengeSubscription = ChallengeUpdates.getInstance().observeChallenges().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Challenge>() {
                            @Override
                            public void accept(Challenge action) throws Exception {
                                showChallengeFinished(action);
                            }
                        });
            }
            if (rankSubscription == null || rankSubscription.isDisposed()) {
                rankSubscription = UserEventBus.getInstance().getSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer gold) throws Exception {
                        showNewRank(gold);
                    }
                });
            }
            if (teamsSubscription == null || teamsSubscription.isDisposed()) {
                teamsSubscription = TeamsInfoEventBus.getInstance().observe().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<TeamsInfo>() {
                            @Override
                            public void accept(TeamsInfo info) throws Exception {
                                showTopTeams(info);
                            }
                        });
            }
            if (clanWinSubscription == null || clanWinSubscription.isDisposed()) {
                clanWinSubscription = ClanChallengeEvents.getInstance().observeWinInfo().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ClanChallengeWinInfo>() {
                            @Override
                            public void accept(ClanChallengeWinInfo info) throws Exception {
                                showClanChallengeWon(info);
                            }
                        });
            }
            if (mapMessageSubscription == null || mapMessageSubscription.isDisposed()) {
                mapMessageSubscription = StringEventBus.getInstance().observe().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String message) throws Exception {
                        showMessageDialog(message);
                    }
                });
            }
        }
        // Skipped on the first resume after onCreate. On later resumes in training mode with a
        // cached user, quests are reloaded, so a quest finished elsewhere shows its reward dialog.
        if (wasResumed && CacheManager.getInstance().isTrainingMode() && CacheManager.getInstance().getUser() != null) {
            loadQuests(null);
        }
        wasResumed = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            UiUtils.enableImmersiveMode(getWindow());
        }
    }

    /**
     * Hook for subclasses: returning false keeps this screen from subscribing to the global event
     * streams in onResume.
     */
    protected boolean shouldObserveEvents() {
        return true;
    }

    /**
     * Runs the timeout check first. If the user confirms the timeout warning (onResult true), a
     * second dialog shows the attack price with a suffix before occupying. With no active timeout,
     * or when canShowTimeout is false, the field is occupied at once.
     */
    public void confirmAttack(final Field field, final Location location, final OccupyCallback callback) {
        checkTimeoutThen(new TimeoutHandler() {
            @Override
            public void onResult(boolean showDialog) {
                if (showDialog) {
                    ConfirmDialog.Builder builder = new ConfirmDialog.Builder(BaseActivity.this)
                            .setTitle(getString(R.string.field_attack_continue))
                            .setConfirmButton(getString(R.string.action_attack_with_price, StringUtils.formatWithSuffix(field.getPrice())), R.drawable.gold)
                            .setCancelText(getString(R.string.action_cancel))
                            .setCancelable(true)
                            .setListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    occupyField(field, location, callback);
                                }
                            });
                    confirmDialog = builder.build();
                    UiUtils.showDialog(confirmDialog);
                } else {
                    occupyField(field, location, callback);
                }
            }
        });
    }

    /**
     * Unlike confirmAttack, this always asks for confirmation with the plain price and ignores the
     * showDialog flag. A null location returns with no request or dialog. It still waits for
     * checkTimeoutThen, and cancelling the timeout warning calls nothing, so the action is
     * dropped.
     */
    public void occupyWithConfirmation(final Field field, final Location location, final OccupyCallback callback) {
        if (location == null) {
            return;
        }
        checkTimeoutThen(new TimeoutHandler() {
            @Override
            public void onResult(boolean showDialog) {
                String text = String.format(getString(R.string.occupy_action_with_price), String.valueOf(field.getPrice()));
                ConfirmDialog.Builder builder = new ConfirmDialog.Builder(BaseActivity.this)
                        .setTitle(getString(R.string.occupy_confirm_title))
                        .setConfirmButton(text, R.drawable.gold)
                        .setCancelText(getString(R.string.action_cancel))
                        .setCancelable(true)
                        .setListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                occupyField(field, location, callback);
                            }
                        });
                confirmDialog = builder.build();
                UiUtils.showDialog(confirmDialog);
            }
        });
    }

    /**
     * Passes the user's id as participantId and the username as name.
     */
    public void openChat(User user) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("participantId", user.getId());
        intent.putExtra("name", user.getUsername());
        startActivity(intent);
    }

    /**
     * A null challenge opens nothing. isFreeAttempt is passed as rewarded_attempt. Request code
     * 656 routes the finished challenge back through onActivityResult to handleChallengeResult.
     */
    public void openChallenge(Challenge challenge, boolean isFreeAttempt) {
        if (challenge != null) {
            Class unityActivity = getUnityActivityClass();
            Intent intent = new Intent(this, unityActivity);
            intent.putExtra("challenge", challenge);
            intent.putExtra("rewarded_attempt", isFreeAttempt);
            startActivityForResult(intent, 656);
        }
    }

    /**
     * Hands the raw conquer response text to the Unity activity; a null response is ignored.
     */
    public void openConquerResult(String response) {
        if (response != null) {
            Class activityClass = getUnityActivityClass();
            Intent intent = new Intent(this, activityClass);
            intent.putExtra("conquer_response", response);
            startActivity(intent);
        }
    }

    /**
     * This is the non-attack error path, so messages go to a dialog instead of a toast.
     */
    public void handleError(Response<?> response) {
        handleResponseError(response, true);
    }

    public void showNetworkError(Throwable error) {
        if (error != null) {
            // A host lookup failure or no connectivity gives the network message; anything else
            // gives the common one. For example, a timeout while online shows the common error.
            int message = (error instanceof UnknownHostException || !NetworkChecker.isNetworkAvailable(this)) ? R.string.error_network : R.string.error_common;
            showToast(getString(message));
        }
    }

    /**
     * Clears the previous ad before requesting, then registers the same listener for both the fill
     * and the reward callbacks.
     */
    private void loadRewardAd(AdColonyBaseListener listener, String zoneId) {
        rewardAd = null;
        AdColony.requestInterstitial(zoneId, listener);
        AdColony.setRewardListener(listener);
    }

    /**
     * Loads an ad into rewardAd and, when it closes after granting a reward, sends request. The
     * callback hears onMessage with the response text on success. It hears onFinish when the ad is
     * not filled, no reward was granted, the request fails or the server rejects it.
     */
    private void runAdThenRequest(String zoneId, final Single<Response<ResponseBody>> request, final ResultCallback callback) {
        AdColonyBaseListener listener = new AdColonyBaseListener() {
            // Per-load flag set by onReward; onClosed reads it to decide whether to send request.
            boolean rewarded = false;

            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // The filled ad is always stored but shown only if the user already tapped watch.
                // Otherwise the confirm handler in showRewardVideo shows it later from rewardAd.
                rewardAd = ad;
                dismissProgress();
                if (adRequested) {
                    ad.show();
                }
            }

            @Override
            public void onReward(AdColonyReward reward) {
                rewarded = true;
            }

            @SuppressLint("CheckResult")
            @Override
            public void onClosed(AdColonyInterstitial ad) {
                if (rewarded) {
                    showProgress();
                    request.subscribeWith(new DisposableSingleObserver<Response<ResponseBody>>() {
                        @Override
                        public void onError(Throwable error) {
                            dismissProgress();
                            showNetworkError(error);
                            callback.onFinish();
                        }

                        @Override
                        public void onSuccess(Response<ResponseBody> response) {
                            dismissProgress();
                            if (response.isSuccessful()) {
                                // The local daily reward count grows only after the server accepts
                                // the reward request.
                                CacheManager.getInstance().incrementRwDailyCount();
                                String message = null;
                                // An unreadable body leaves message null, and onMessage still
                                // runs, so the caller treats the reward as granted.
                                try {
                                    message = response.body().string();
                                } catch (Exception e) {
                                    // cannot parse server response
                                }
                                callback.onMessage(message);
                            } else {
                                handleError(response);
                                callback.onFinish();
                            }
                        }
                    });
                } else {
                    dismissProgress();
                    callback.onFinish();
                }
                // Removed after every close, rewarded or not, so the next load registers a fresh
                // listener.
                AdColony.removeRewardListener();
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // No fill ends the flow: progress and any open prompt are closed, and the caller
                // hears onFinish.
                dismissProgress();
                if (rewardVideoDialog != null && rewardVideoDialog.isShowing()) {
                    rewardVideoDialog.dismiss();
                }
                callback.onFinish();
            }
        };
        loadRewardAd(listener, zoneId);
    }

    /**
     * adRequested is reset and the prompt opens. When callback.preloadAd() is true, the ad starts
     * loading at once behind the prompt. Tapping watch shows an already loaded ad; otherwise it
     * marks the ad as wanted and shows progress so onRequestFilled plays it on arrival. Cancel
     * reports onFinish.
     */
    protected void showRewardVideo(final String zoneId, int titleRes, int descriptionRes, int iconRes, final Single<Response<ResponseBody>> request, final ResultCallback callback) {
        adRequested = false;
        showRewardVideoPrompt(getString(titleRes), getString(descriptionRes), iconRes, callback, new ConfirmDialog.CancelListener() {
            @Override
            public void onConfirm() {
                // Returns early only when a loaded ad actually starts showing.
                if (rewardAd != null && rewardAd.show()) {
                    return;
                }
                adRequested = true;
                showProgress();
                // Without preloading, the ad load starts only at this point.
                if (!callback.preloadAd()) {
                    runAdThenRequest(zoneId, request, callback);
                }
            }

            @Override
            public void onCancel() {
                callback.onFinish();
            }
        });
        // With preloading, the ad loads while the prompt is still open.
        if (callback.preloadAd()) {
            runAdThenRequest(zoneId, request, callback);
        }
    }

    /**
     * Fills in the title, description and icon. The coin button appears only when
     * callback.getTitle() is non-null, and it calls callback.onStart. Watch and cancel dismiss the
     * prompt before calling the listener.
     */
    protected void showRewardVideoPrompt(final String title, final String description, final int iconRes, final ResultCallback callback,
                                         final ConfirmDialog.CancelListener listener) {
        rewardVideoDialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(R.layout.dialog_reward_video)
                .create();
        rewardVideoDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ((TextView) rewardVideoDialog.findViewById(R.id.dialog_reward_video_title)).setText(title);
                ((TextView) rewardVideoDialog.findViewById(R.id.dialog_reward_video_description)).setText(description);
                ((ImageView) rewardVideoDialog.findViewById(R.id.dialog_reward_video_icon)).setImageResource(iconRes);
                TextView coinButton = (TextView) rewardVideoDialog.findViewById(R.id.dialog_reward_video_coin_button);
                if (callback.getTitle() != null) {
                    coinButton.setVisibility(View.VISIBLE);
                    coinButton.setText(callback.getTitle());
                    coinButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rewardVideoDialog.dismiss();
                            callback.onStart();
                        }
                    });
                }
                rewardVideoDialog.findViewById(R.id.dialog_reward_video_watch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rewardVideoDialog.dismiss();
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
                rewardVideoDialog.findViewById(R.id.dialog_reward_video_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rewardVideoDialog.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                });
            }
        });
        UiUtils.showDialog(rewardVideoDialog);
    }

    /**
     * The key is the SHA-256 of "rwv:" plus the user id, followed by a colon and the zone id. For
     * example, user 42 hashes "rwv:42". A cached user is required.
     */
    protected String buildRewardKey(String zoneId) {
        return StringUtils.sha256("rwv:" + CacheManager.getInstance().getUser().getId()) + ":" + zoneId;
    }

    /**
     * Routes by status: 401 logs out. 423 with a message first tries ban and unconfirmed-email
     * handling. 503 shows a retry or exit dialog. Anything else, including a 423 that
     * handleApiError does not claim, shows the parsed message or the common error, as a toast when
     * isAttack is true.
     */
    public void handleResponseError(Response<?> response, boolean isAttack) {
        if (response.code() == 401) {
            logout();
            return;
        }
        App.getTracker().log("Error displayed");
        // Parsing happens after the 401 check, so logging out never reads the error body.
        GenericError error = ErrorParser.parseError(response);
        if (response.code() == 423 && error != null && error.getMessage() != null) {
            if (handleApiError(error, isAttack)) return;
        } else if (response.code() == 503) {
            showGenericError(error);
            return;
        }
        showErrorMessage(error, isAttack);
    }

    private void showGenericError(final GenericError error) {
        // Retry restarts at MainActivity; exit closes this activity and those below it via
        // finishAffinity. Touching outside does not dismiss it.
        showDialogWithButtons(null, error == null ? null : error.getMessage(), getString(R.string.action_retry), getString(R.string.action_exit), false, new ConfirmDialog.CancelListener() {
            @Override
            public void onConfirm() {
                openMainActivity();
            }

            @Override
            public void onCancel() {
                finishAffinity();
            }
        });
    }

    /**
     * Returns true when it takes over the error. A ban refetches the user and shows the ban
     * dialog, falling back to the plain message if the refetch fails. An unconfirmed email opens
     * the confirm screen. Anything else returns false so the caller shows its own message.
     */
    private boolean handleApiError(final GenericError error, final boolean byAttack) {
        if (error.isUserBannedError()) {
            addDisposable(ApiClient.getService().getMe().subscribeWith(new DisposableSingleObserver<Response<User>>() {
                @Override
                public void onSuccess(Response<User> response) {
                    if (response.isSuccessful()) {
                        User user = response.body();
                        CacheManager.getInstance().setUser(user);
                        // The cached user is refreshed from the response before the ban check. The
                        // dialog appears only while a ban is active, and it shows the remaining
                        // time when an expiration is set.
                        if (user != null && user.isBanActive()) {
                            String text;
                            if (user.getBanExpiration() != null) {
                                text = getString(R.string.user_ban, TimeUtils.formatTimeUntil(BaseActivity.this, user.getBanExpiration()));
                            } else {
                                text = getString(R.string.user_ban_no_period);
                            }
                            showSimpleConfirm(null, text, getString(R.string.ok), true, null);
                        }
                    } else {
                        showErrorMessage(error, byAttack);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    showErrorMessage(error, byAttack);
                }
            }));
            return true;
        }
        if (error.isEmailNotConfirmedError()) {
            openConfirmEmail();
            return true;
        }
        return false;
    }

    private void showErrorMessage(GenericError error, boolean byAttack) {
        // Falls back to the common error text when the body had no parseable error or message.
        final String errorMessage = error != null && error.getMessage() != null ? error.getMessage() : getString(R.string.error_common);
        if (byAttack) {
            showToast(errorMessage);
        } else {
            showSimpleConfirm(null, errorMessage, getString(R.string.ok), true, null);
        }
    }

    /**
     * The message is used as the dialog title, with no description.
     */
    public void showMessageDialog(String message) {
        showSimpleConfirm(message, null, getString(R.string.ok), true, null);
    }

    /**
     * Two-button dialog. showGenericError passes a CancelListener here so it can act on both
     * buttons.
     */
    public void showDialogWithButtons(String title, String description, String confirmText, String cancelText, boolean canceledOnTouch, ConfirmDialog.ConfirmListener listener) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this)
                .setTitle(title)
                .setDescriptionText(description)
                .setConfirmText(confirmText)
                .setCancelText(cancelText)
                .setCancelable(canceledOnTouch)
                .setListener(listener);
        confirmDialog = builder.build();
        UiUtils.showDialog(confirmDialog);
    }

    /**
     * Like showDialogWithButtons but with no cancel text, for one-button notices.
     */
    public void showSimpleConfirm(String title, String description, String confirmText, boolean canceledOnTouch, ConfirmDialog.ConfirmListener listener) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this)
                .setTitle(title)
                .setDescriptionText(description)
                .setConfirmText(confirmText)
                .setCancelable(canceledOnTouch)
                .setListener(listener);
        confirmDialog = builder.build();
        UiUtils.showDialog(confirmDialog);
    }

    /**
     * Only one attack popup shows at a time. Attacks arriving meanwhile wait in pendingAttacks and
     * are shown one by one as each popup is dismissed.
     */
    @SuppressLint("InflateParams")
    protected void showAttackToast(final AttackData data) {
        if (attackPopup != null && attackPopup.isShowing()) {
            pendingAttacks.push(data);
            return;
        }
        // The alert sound is skipped while more attacks are still waiting after this one. Popping
        // the first of three queued attacks leaves two and plays nothing, the second leaves one
        // and plays nothing, and the last one plays the sound again.
        if (pendingAttacks.empty()) {
            playSound(R.raw.notification_under_attack);
        }

        View attackToastView = LayoutInflater.from(this).inflate(R.layout.attack_toast, null);
        TextView attackText = (TextView) attackToastView.findViewById(R.id.attack_message);
        TextView attackTeamName = (TextView) attackToastView.findViewById(R.id.attack_team_name);
        ImageView avatar = (ImageView) attackToastView.findViewById(R.id.avatar);
        ImageView teamImage = (ImageView) attackToastView.findViewById(R.id.team_photo);

        attackText.setText(data.getUsername());
        GlideApp.with(this).load(data.getAvatarUrl()).placeholder(R.drawable.avatar_small_default).transform(new AvatarTransformation(this)).into(avatar);
        // The team name line is hidden when the attacker has no team name.
        if (data.getTeamName() != null) {
            attackTeamName.setText(data.getTeamName());
        } else {
            attackTeamName.setVisibility(View.GONE);
        }
        GlideApp.with(this).load(data.getTeamImageUrl()).placeholder(R.drawable.t_shirt).dontAnimate().fitCenter().into(teamImage);

        // Tapping the action opens the attacked field's screen at the attack's coordinates.
        attackToastView.findViewById(R.id.action_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFieldSingle(data.getLat(), data.getLng());
            }
        });

        attackPopup = new PopupWindow(attackToastView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Created focusable, then set non-focusable so the popup does not take focus from the
        // activity window.
        attackPopup.setFocusable(false);
        attackPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The chain stops once the activity is finishing or destroyed, leaving any
                // remaining attacks in the stack.
                if (!isDestroyed() && !isFinishing() && !pendingAttacks.empty()) {
                    AttackData newData = pendingAttacks.pop();
                    showAttackToast(newData);
                }
            }
        });

        int bottomMargin = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        // Shown centred at the bottom of the content view, raised by the vertical activity margin.
        attackPopup.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomMargin);

        // Auto-dismisses after 6000 ms (six seconds), which fires the dismiss listener and so
        // shows the next pending attack.
        attackToastView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (attackPopup != null && attackPopup.isShowing()) {
                    attackPopup.dismiss();
                }
            }
        }, 6000);
    }

    /**
     * Occupy a field.
     *
     * @param field    Field
     * @param location User's current location
     */
    final void occupyField(Field field, Location location, final OccupyCallback callback) {
        // Besieged fields are skipped with no request and no callback.
        if (field.isBesieged()) {
            return;
        }
        // Sends the field centre and the user's location, both as "lat,lng" strings.
        Single<Response<ResponseBody>> request = ApiClient.getService().attackField(formatFieldCenter(field), formatLocation(location));
        addDisposable(request.subscribeWith(new DisposableSingleObserver<Response<ResponseBody>>() {
            @Override
            public void onSuccess(Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Any successful response with a body resets the cached timeout, whatever its
                    // status. Only 200 and 202 then reach the callback.
                    CacheManager.getInstance().resetTimeout();
                    if (response.code() == 200) {
                        try {
                            // This local field shadows the parameter and holds the updated field
                            // from the server.
                            Field field = App.getGson().fromJson(response.body().string(), Field.class);
                            if (callback != null) {
                                callback.onFieldResult(field);
                            }

                            // The mobility tutorial is registered once. This happens only while
                            // its showcase count is 0 and the last known location is at least
                            // 50000 meters (50 km) from the field centre: 60 km away triggers it,
                            // 49 km does not. The tutorial itself appears only on MapActivity.
                            if (TutorialManager.getInstance().getShowcaseCount("mobility_skill") == 0) {
                                Location currentLocation = CacheManager.getInstance().getLastLocation();
                                if (currentLocation != null &&
                                        currentLocation.distanceTo(field.getCenterLocation()) >= 50000.0f) {
                                    TutorialManager.getInstance().register("mobility_skill");
                                    if (BaseActivity.this instanceof MapActivity) {
                                        ((MapActivity) BaseActivity.this).showSkillTutorial();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            Log.e("BaseActivity", "onResponse: ", e);
                        }
                    } else if (response.code() == 202) {
                        // For a 202 response, the raw body text is passed on as a message instead
                        // of a field.
                        try {
                            if (callback != null) {
                                callback.onMessageResult(response.body().string());
                            }
                        } catch (IOException e) {
                            Log.e("BaseActivity", "onResponse: ", e);
                        }
                    }
                } else {
                    // Failure routing: 402 offers gold, and a 423 not claimed by the ban or email
                    // handling becomes the attack-limit case. Everything else goes to handleError,
                    // including a successful status with an empty body.
                    if (response.code() == 402) {
                        showDefaultNoGoldDialog();
                    } else if (response.code() == 423) {
                        GenericError error = ErrorParser.parseError(response);
                        // A 423 whose error body cannot be parsed shows nothing.
                        if (error != null && !handleApiError(error, true)) {
                            onAttackLimitReached();
                        }
                    } else {
                        handleError(response);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                showNetworkError(error);
            }
        }));
    }

    // Offers a reward video for an extra attack, or marks the daily attack limit as used up
    private void onAttackLimitReached() {
        // With a daily reward left, the user is offered an ad whose reward is claimed through
        // submitConquerReward. Otherwise the cached user's daily conquer count is set to its limit
        // so local checks treat it as used up, and a limit toast appears.
        if (CacheManager.getInstance().hasDailyRewardLeft()) {
            final String zoneId = PageUrls.buildUrl("ADCOLONY_ZONE_ID_2");
            showRewardVideo(zoneId, R.string.reward_video_attack_title, R.string.reward_video_attack_description, R.drawable.ic_reward_video_attack,
                    ApiClient.getService().submitConquerReward(buildRewardKey(zoneId)), new ResultCallback() {
                        @Override
                        public void onMessage(String message) {
                            showToast(getString(R.string.reward_video_attack_rewarded));
                        }
                    });
        } else {
            User user = CacheManager.getInstance().getUser();
            user.setConquersDailyCount(user.getConquersDailyLimit());
            UiUtils.makeToast(this, R.layout.toast_attack_limit);
        }
    }

    /**
     * Not cancelable, so only the claim button closes it. The button restarts the training map as
     * the only activity, with quest_claim set.
     */
    private void showTrainingQuestComplete(final int diamonds) {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(R.layout.dialog_traning_quest_complete)
                .setCancelable(false)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                TextView completeText = (TextView) dialog.findViewById(R.id.training_occupy_complete_text);
                completeText.setText(R.string.training_quest_done);
                TextView occupyComplete = (TextView) dialog.findViewById(R.id.training_occupy_complete_reward);
                occupyComplete.setText(String.valueOf(diamonds));
                dialog.findViewById(R.id.training_occupy_complete_claim).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(BaseActivity.this, TrainingMapActivity.class);
                        intent.putExtra("quest_claim", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
            }
        });
        UiUtils.showDialog(dialog);
    }

    /**
     * Training mode is switched on in the cache before the map starts, so screens created
     * afterwards see it.
     */
    public void openTrainingMap(boolean firstShow) {
        CacheManager.getInstance().setTrainingMode(true);
        Intent intent = new Intent(this, TrainingMapActivity.class);
        intent.putExtra("first_show", firstShow);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Format coordinates
     *
     * @param latitude  Latitude
     * @param longitude Longitude
     * @return Formatted coordinates
     */
    public String formatCoordinates(double latitude, double longitude) {
        // Same "lat,lng" shape as formatLocation: 10.0 and 20.5 give "10.0,20.5".
        return latitude + "," + longitude;
    }

    /**
     * Format the center of the field
     *
     * @param field Field
     * @return Formatted center
     */
    public String formatFieldCenter(Field field) {
        // A null field gives null.
        if (field != null) {
            return field.getCenterLatitude() + "," + field.getCenterLongitude();
        }
        return null;
    }

    public void openUserById(User user) {
        openUserProfile(user.getId());
    }

    /**
     * Compares the user with the cached user through User.equals.
     */
    public boolean isCurrentUser(User user) {
        return user.equals(CacheManager.getInstance().getUser());
    }

    /**
     * True only when both users have a favourite team and the two team ids match. The current user
     * must be cached.
     */
    public boolean isSameFavouriteTeam(User user) {
        return user.getFavouriteTeam() != null && CacheManager.getInstance().getUser().getFavouriteTeam() != null
                && user.getFavouriteTeam().getId() == CacheManager.getInstance().getUser().getFavouriteTeam().getId();
    }

    public void showProgressDialog(String text) {
        // Dismisses any earlier progress dialog first, so only one is tracked and each
        // dismissProgress closes the visible one. The user cannot cancel it.
        dismissProgress();
        progressDialog = new ProgressDialog.Builder(this).setMessage(text).setCancelable(false).create();
        UiUtils.showDialog(progressDialog);
    }

    public void openFieldSingle(Field field) {
        openFieldSingle(field.getCenterLatitude(), field.getCenterLongitude());
    }

    /**
     * Hook that runs after the new-rank and top-teams dialogs are closed with their buttons.
     */
    protected void onDialogDismissed() {
        // Override
    }

    /**
     * Full-screen, non-cancelable dialog for a new rank. The gold amount comes from the user
     * event; the avatar and rank title come from the cached user.
     */
    protected void showNewRank(final int gold) {
        playSound(R.raw.impact_fx);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(R.layout.dialog_new_rank)
                .setCancelable(false)
                .create();
        // The window feature and layout are set before the dialog is shown, because
        // requestWindowFeature must be called before content is added.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                User user = CacheManager.getInstance().getUser();
                UserAvatarView avatarView = (UserAvatarView) dialog.findViewById(R.id.new_rank_avatar);
                avatarView.setUser(user);
                TextView goldText = (TextView) dialog.findViewById(R.id.new_rank_gold_amount);
                goldText.setText(String.valueOf(gold));
                // Without a user title, the rank title keeps its layout default.
                if (user.getUserTitle() != null) {
                    TextView rankName = (TextView) dialog.findViewById(R.id.new_rank_title);
                    rankName.setText(user.getUserTitle().getName());
                }
                dialog.findViewById(R.id.new_rank_claim).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogInterface.dismiss();
                        onDialogDismissed();
                    }
                });
            }
        });
        UiUtils.showDialog(dialog);
    }

    /**
     * Does nothing for a null or empty team list.
     */
    protected void showTopTeams(final TeamsInfo teamsInfo) {
        final List<TeamItem> teamItems = teamsInfo.getTeamItems();
        if (teamItems == null || teamItems.isEmpty()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(R.layout.dialog_top_teams)
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                TextView geoName = (TextView) dialog.findViewById(R.id.top_teams_geo_name);
                geoName.setText(teamsInfo.getName());
                ViewGroup teamsList = (ViewGroup) dialog.findViewById(R.id.top_teams_list);
                // Row i colours its percentage with colors[i], so the first three rows are gold,
                // silver and bronze. Rows beyond the number of teams are hidden.
                int[] colors = new int[] {R.color.title_gold, R.color.title_silver, R.color.title_bronze};
                for (int i = 0; i < teamsList.getChildCount(); i++) {
                    View itemView = teamsList.getChildAt(i);
                    if (i < teamItems.size()) {
                        TeamItem teamItem = teamItems.get(i);

                        ImageView imageView = (ImageView) itemView.findViewById(R.id.map_team_image);
                        TeamProgressView progressView = (TeamProgressView) itemView.findViewById(R.id.map_team_bg_progress);
                        TextView nameText = (TextView) itemView.findViewById(R.id.map_team_name);
                        TextView percentageText = (TextView) itemView.findViewById(R.id.map_team_percentage);
                        percentageText.setTextColor(ContextCompat.getColor(BaseActivity.this, colors[i]));

                        GlideApp.with(BaseActivity.this).load(teamItem.getImageUrl()).fitCenter().placeholder(R.drawable.t_shirt).into(imageView);
                        // The percentage is scaled to a fraction for the progress view, so 45
                        // becomes 0.45 and is shown as "45%".
                        progressView.setPercent(teamItem.getPercentage() / 100f);
                        nameText.setText(teamItem.getName());
                        percentageText.setText(teamItem.getPercentage() + "%");
                    } else {
                        itemView.setVisibility(View.GONE);
                    }
                }
                dialog.findViewById(R.id.top_teams_dismiss).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogInterface.dismiss();
                        onDialogDismissed();
                    }
                });
            }
        });
        UiUtils.showDialog(dialog);
    }

    /**
     * Full-screen, non-cancelable dialog that only its close button dismisses.
     */
    protected void showClanChallengeWon(final ClanChallengeWinInfo info) {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(R.layout.dialog_clan_challenge_won)
                .setCancelable(false)
                .create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                TextView message = (TextView) dialog.findViewById(R.id.clan_challenge_win_message);
                message.setText(info.getMessage());
                // A zero diamond reward leaves the reward text as the layout has it.
                if (info.getDiamonds() != 0) {
                    TextView diamonds = (TextView) dialog.findViewById(R.id.clan_challenge_win_reward);
                    diamonds.setText(String.valueOf(info.getDiamonds()));
                }
                dialog.findViewById(R.id.clan_challenge_win_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        UiUtils.showDialog(dialog);
    }

    /**
     * Offers an ad for an extra attempt at the challenge. A granted and accepted reward opens it
     * as a free attempt. Every other ending opens it as a normal attempt, including a cancelled
     * prompt, no ad, no reward or a failed request.
     */
    public void showChallengeAttemptRewardVideo(final Challenge challenge) {
        final String zoneId = PageUrls.buildUrl("ADCOLONY_ZONE_ID_4");
        showRewardVideo(zoneId,
                R.string.reward_video_challenge_attempt_title,
                R.string.reward_video_challenge_attempt_description,
                R.drawable.ic_reward_video_challenge_attempt,
                ApiClient.getService().submitChallengeAttempt(buildRewardKey(zoneId), challenge.getId()),
                new ResultCallback() {
                    @Override
                    public void onMessage(String ignored) {
                        openChallenge(challenge, true);
                    }
                    @Override
                    public void onFinish() {
                        openChallenge(challenge, false);
                    }
        });
    }

    /**
     * Everything added here is disposed together in onDestroy.
     */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Reloads the challenge from the server before opening it, so a rematch starts from fresh
     * data. On error, a dialog or the network message appears and nothing opens.
     */
    public void fetchChallengeAndOpen(Challenge challenge) {
        showProgress();
        Single<Response<Challenge>> request = ApiClient.getService().getChallenge(challenge.getId());
        addDisposable(request.subscribeWith(new DisposableSingleObserver<Response<Challenge>>() {
            @Override
            public void onSuccess(Response<Challenge> response) {
                dismissProgress();
                Challenge challenge = response.body();
                if (response.isSuccessful() && challenge != null) {
                    openChallenge(challenge, false);
                    return;
                }
                handleError(response);
            }

            @Override
            public void onError(Throwable error) {
                dismissProgress();
                showNetworkError(error);
            }
        }));
    }

    /**
     * Content is bound by ChallengeFinishedViewHolder. Close dismisses the dialog; rematch
     * dismisses it, then refetches and opens the same challenge.
     */
    public void showChallengeFinished(final Challenge challenge) {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(R.layout.dialog_challenge_finished).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                View root = dialog.findViewById(R.id.challenge_finished_root);
                ChallengeFinishedViewHolder viewHolder = new ChallengeFinishedViewHolder(root);
                viewHolder.bind(new ChallengeFinishedViewHolder.ChallengeResultListener() {
                    @Override
                    public void onClose() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRematch() {
                        dialog.dismiss();
                        fetchChallengeAndOpen(challenge);
                    }
                }, challenge);
            }
        });
        UiUtils.showDialog(dialog);
    }

    /**
     * Kept in iconConfirmDialog, separate from confirmDialog; both are dismissed in onDestroy.
     */
    public void showIconConfirmDialog(String title, String confirmText, int iconRes, ConfirmDialog.ConfirmListener listener) {
        iconConfirmDialog = new ConfirmDialog.Builder(this)
                .setTitle(title)
                .setConfirmButton(confirmText, iconRes)
                .setCancelText(getString(R.string.action_cancel))
                .setListener(listener)
                .setCancelable(true)
                .build();
        UiUtils.showDialog(iconConfirmDialog);
    }

    /**
     * Touching outside does not dismiss this dialog.
     */
    public void showConfirmDialog(String title, String text, ConfirmDialog.ConfirmListener listener) {
        showConfirmDialogWithFlag(title, text, false, listener);
    }

    public void showConfirmDialogWithFlag(String title, String text, boolean canceledOnTouch, ConfirmDialog.ConfirmListener listener) {
        iconConfirmDialog = new ConfirmDialog.Builder(this)
                .setTitle(title)
                .setConfirmText(text)
                .setCancelText(getString(R.string.action_cancel))
                .setCancelable(canceledOnTouch)
                .setListener(listener)
                .build();
        UiUtils.showDialog(iconConfirmDialog);
    }

    /**
     * With a positive cancellation refund, the refund text is shown: a refund of 5 fills the
     * global text with 5. Otherwise the automatic-end text is shown. Both strings are parsed as
     * HTML. Confirm calls the listener and then dismisses; cancel only dismisses.
     */
    public void showTimeoutWarning(final TimeoutData timeout, final ConfirmDialog.ConfirmListener listener) {
        timeoutDialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(R.layout.dialog_timeout_warning)
                .create();
        timeoutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {

                TextView text = (TextView) timeoutDialog.findViewById(R.id.popup_description);
                text.setText(Html.fromHtml(timeout.getCancellationRefund() > 0 ?
                        getString(R.string.timeout_end_global_text, timeout.getCancellationRefund()) :
                        getString(R.string.timeout_end_auto_text)));

                timeoutDialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        timeoutDialog.dismiss();
                    }
                });
                timeoutDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        timeoutDialog.dismiss();
                    }
                });
            }
        });
        UiUtils.showDialog(timeoutDialog);
    }

    /**
     * Finds the first quest marked done and shows its diamond reward dialog. The listener, if any,
     * gets the full list and whether a done quest was found. A null list or a failed request does
     * nothing.
     */
    protected void loadQuests(final QuestsListener listener) {
        Single<List<Quest>> request = ApiClient.getService().getTrainingQuests();
        addDisposable(request.subscribeWith(new DisposableSingleObserver<List<Quest>>() {
            @Override
            public void onSuccess(List<Quest> quests) {
                if (quests != null) {
                    Quest doneQuest = null;
                    for (Quest quest : quests) {
                        if (quest.isDone()) {
                            doneQuest = quest;
                            break;
                        }
                    }
                    if (doneQuest != null) {
                        showTrainingQuestComplete(doneQuest.getDiamondsReward());
                    }
                    if (listener != null) {
                        listener.onQuestsLoaded(quests, doneQuest != null);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // ignore error
            }
        }));
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the server for timeout details only when the cached user's timeout is active now. With
     * data and canShowTimeout true, the warning shows; confirm runs onResult(true) and cancel runs
     * nothing. canShowTimeout false gives onResult(false). A missing body goes to handleError and
     * a network failure shows the network message; neither calls onResult. With no active timeout,
     * onResult(false) runs at once, synchronously.
     */
    public void checkTimeoutThen(final TimeoutHandler callback) {
        if (CacheManager.getInstance().getUser().isTimeoutActiveNow()) {
            showProgress();
            Single<Response<TimeoutData>> request = ApiClient.getService().getTimeout();
            addDisposable(request.subscribeWith(new DisposableSingleObserver<Response<TimeoutData>>() {
                @Override
                public void onSuccess(Response<TimeoutData> response) {
                    dismissProgress();
                    TimeoutData timeoutData = response.body();
                    if (timeoutData != null) {
                        if (callback.canShowTimeout(timeoutData)) {
                            showTimeoutWarning(timeoutData, new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    callback.onResult(true);
                                }
                            });
                        } else {
                            callback.onResult(false);
                        }
                    } else {
                        handleError(response);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    dismissProgress();
                    showNetworkError(error);
                }
            }));
        } else {
            callback.onResult(false);
        }
    }

    /**
     * Receives the loaded quests and whether a completed quest was found among them.
     */
    public interface QuestsListener {
        void onQuestsLoaded(List<Quest> quests, boolean showDiamondsAnimation);
    }

    /**
     * Receives occupyField outcomes. Only 200 and 202 successes reach it, and occupyField accepts
     * it as null.
     */
    public interface OccupyCallback {
        /**
         * Called with the field returned by the server
         *
         * @param field Updated field
         */
        void onFieldResult(Field field);

        /**
         * Called with the response text when the server answers with status 202
         *
         * @param message Returned message
         */
        void onMessageResult(String message);
    }

    /**
     * An inner, non-static class, so every instance is tied to this activity. canShowTimeout
     * defaults to true; overriding it to return false skips the warning and continues with
     * onResult(false).
     */
    public abstract class TimeoutHandler {
        /**
         * Called when continuing with an action on a field
         *
         * @param showConfirmDialog true, if a confirmation dialog should be shown
         */
        public abstract void onResult(boolean showConfirmDialog);

        /**
         * Called to determine if the timeout should be shown
         */
        public boolean canShowTimeout(TimeoutData timeout) {
            return true;
        }
    }
}

/*
 * Shows the signed-in player's profile: summary stats, a stadium upgrade track with its shop grid,
 * four skill rows with upgrade buttons, and a timeout toggle. bindUser is the single entry point
 * that fills every view from a User. It gets that User from the cache on creation and from the
 * getMe call in refreshUser afterwards. A one-second ticker rewrites the countdown labels; when a
 * countdown reaches zero it clears the local date and calls refreshUser. Every server action ends
 * in refreshUser on success, so the screen is always rebuilt from fresh server data rather than
 * patched locally. Skill rows must be added before the first bindUser, because skill binding
 * addresses grid children by position.
 */
package com.lorrodex.teritorio.ui.profile;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.util.NumberUtils;
import com.lorrodex.teritorio.data.util.StringUtils;
import com.lorrodex.teritorio.data.util.TimeUtils;
import com.lorrodex.teritorio.data.models.ProfitLevel;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.external.WebViewActivity;
import com.lorrodex.teritorio.ui.fields.FieldMapper;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;
import com.lorrodex.teritorio.ui.widget.UpgradeButton;
import com.lorrodex.teritorio.ui.widget.UserAvatarView;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Response;

public class MyProfileActivity extends BaseActivity {
    @BindView(R.id.profile_avatar)
    UserAvatarView avatarView;
    @BindView(R.id.profile_username)
    TextView usernameView;
    @BindView(R.id.profile_title_name)
    TextView titleNameView;
    @BindView(R.id.profile_team_photo)
    ImageView teamImageView;
    @BindView(R.id.profile_tokens)
    TextView tokensView;
    @BindView(R.id.profile_diamonds)
    TextView diamondsView;
    @BindView(R.id.profile_teritories)
    TextView territoriesView;
    @BindView(R.id.profile_hourly_income)
    TextView hourlyIncome;
    @BindView(R.id.profile_attacks_left)
    TextView attacksView;
    @BindView(R.id.profile_summary_container)
    View summaryContainer;
    @BindView(R.id.profile_profile_stadium)
    ImageView stadiumImage;
    @BindView(R.id.profile_profit_income)
    TextView profitIncome;
    @BindView(R.id.profile_profit_upgrade)
    UpgradeButton profitUpgrade;
    @BindView(R.id.profile_share_container)
    View shareContainer;
    @BindView(R.id.profile_shop_container)
    GridLayout shopGrid;

    @BindView(R.id.profile_skills_grid)
    GridLayout skillGrid;

    @BindView(R.id.profile_timeout_activate_container)
    View timeoutActivateContainer;
    @BindView(R.id.profile_timeout_active_container)
    View timeoutActiveContainer;

    @BindView(R.id.profile_timeout_time)
    TextView timeoutTime;
    @BindView(R.id.profile_timeout_stop)
    Button timeoutStopButton;

    @BindView(R.id.profile_timeout_activate)
    Button timeoutActivateButton;

    @BindView(R.id.profile_timeout_image)
    LottieAnimationView timeoutImage;

    @BindView(R.id.share_reward)
    TextView shareReward;

    /**
     * Currently bound user, written by bindUser (also when null) and by refreshUser; most methods
     * return early when it is null.
     */
    private User user;
    /**
     * True while a getMe request is in flight; both callbacks reset it, so a failed request does
     * not block later refreshes.
     */
    private boolean refreshing;
    /**
     * Set in onCreate so that the first onResume after creation does not refetch: onCreate has
     * already bound the cached user.
     */
    private boolean skipNextResume;
    /**
     * Most recent upgrade dialog from showUpgradeDialog, kept so that the choice handlers can
     * dismiss it after the player picks an option.
     */
    private AlertDialog dialog;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * ticker runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler();
    // Refreshes all countdowns once per second
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tickCountdowns();
            // Reposting itself keeps the tick going until removed. bindUser removes any pending
            // post before posting again, so only one chain runs; onDestroy stops it.
            handler.postDelayed(ticker, 1000);
        }
    };

    /**
     * Shows either the active-timeout container or the activation container. Active requires both
     * the flag and a non-null expiration. The remaining-time text is not set here; the ticker
     * writes it.
     */
    private void refreshTimeout() {
        if (user.isTimeoutActive() && (user.getTimeoutExpiration() != null)) {
            timeoutActivateContainer.setVisibility(View.GONE);
            timeoutActiveContainer.setVisibility(View.VISIBLE);
            timeoutImage.playAnimation();
            timeoutStopButton.setEnabled(true);
        } else {
            timeoutActivateContainer.setVisibility(View.VISIBLE);
            timeoutActiveContainer.setVisibility(View.GONE);
            timeoutImage.cancelAnimation();
            timeoutActivateButton.setText(StringUtils.formatWithSuffix(user.getTimeoutPrice()));
            // Re-enables the activate button, which the confirm handler disabled while its request
            // was running.
            setViewEnabled(timeoutActivateButton, true);
        }
    }

    private void populateShop() {
        // Reads the cached user instead of the field. On both paths into bindUser the cache holds
        // the same object being bound, because refreshUser stores it before binding.
        User user = CacheManager.getInstance().getUser();
        if ((user == null) || (user.getCurrentProfit() == null)) {
            return;
        }
        LayoutInflater layoutInflater = getLayoutInflater();
        // Clearing first keeps a rebuild from duplicating items. The children end up in the same
        // order as getProfitLevels, which bindProfit relies on when it indexes both by position.
        shopGrid.removeAllViews();
        for (ProfitLevel profitLevel : user.getProfitLevels()) {
            View view = layoutInflater.inflate(R.layout.item_profile_shop, shopGrid, false);
            ImageView imageView = view.findViewById(R.id.profile_shop_image);
            // Glide shows the fallback drawable when the icon URL is null; there is no crossfade,
            // so rebuilt items appear at once.
            GlideApp.with(this)
                    .load(profitLevel.getIconUrl())
                    .fallback(R.drawable.t_shirt)
                    .fitCenter()
                    .dontAnimate()
                    .into(imageView);
            shopGrid.addView(view);
            UiUtils.centerInGrid(view);
        }
    }

    /**
     * Call order fixes the child indexes: 0 mobility, 1 defence, 2 leadership, 3 prosperity.
     * updateSkills and tickCountdowns read the rows by these positions.
     */
    private void addSkillRows() {
        addSkillRow(R.string.skill_mobility_title, R.drawable.ic_mobility, R.string.skill_mobility_desc);
        addSkillRow(R.string.skill_defence_title, R.drawable.ic_defence, R.string.skill_defence_desc);
        addSkillRow(R.string.skill_leadership_title, R.drawable.ic_leadership, R.string.skill_leadership_desc);
        addSkillRow(R.string.skill_prosperity_title, R.drawable.ic_prosperity, R.string.skill_prosperity_desc);
    }

    /**
     * Binds the level bar and upgrade button of each row. The integer passed (1 to 4) is the
     * switch key used by confirmSkillUpgrade, one more than the child index. Retrofit's Rx singles
     * are cold, so creating the remove call here sends nothing until the cancel confirmation
     * subscribes to it.
     */
    private void updateSkills() {
        if (user == null) {
            return;
        }

        bindSkillLevel(skillGrid.getChildAt(0), user.getCurrentMobilitySkillLevel(), user.getMaxMobilitySkillLevel());
        // The short key feeds trackAction on tap; the long key builds the logged event names such
        // as the upgrade and cancel events.
        bindSkillUpgradeButton(skillGrid.getChildAt(0),
                1,
                "mob",
                "mobility",
                user.getCurrentMobilitySkillLevel(),
                user.getMaxMobilitySkillLevel(),
                user.getNextMobilitySkillLevelPrice(),
                user.getNextMobilitySkillLevelSpeedPrice(),
                user.getNextMobilitySkillLevelPeriod(),
                user.getNextMobilitySkillLevelActivationDate(),
                R.string.skill_mobility_upgrade_confirm, R.string.skill_mobility_cancel_upgrade, ApiClient.getService().removeMobilitySkill());

        bindSkillLevel(skillGrid.getChildAt(1), user.getCurrentDefenseSkillLevel(), user.getMaxDefenseSkillLevel());
        bindSkillUpgradeButton(skillGrid.getChildAt(1),
                2,
                "def",
                "defence",
                user.getCurrentDefenseSkillLevel(),
                user.getMaxDefenseSkillLevel(),
                user.getNextDefenseSkillLevelPrice(),
                user.getNextDefenseSkillLevelSpeedPrice(),
                user.getNextDefenseSkillLevelPeriod(),
                user.getNextDefenseSkillLevelActivationDate(),
                R.string.skill_defence_upgrade_confirm, R.string.skill_defence_cancel_upgrade, ApiClient.getService().removeDefenseSkill());

        bindSkillLevel(skillGrid.getChildAt(2), user.getCurrentLeadershipSkillLevel(), user.getMaxLeadershipSkillLevel());
        bindSkillUpgradeButton(skillGrid.getChildAt(2),
                3,
                "lead",
                "leadership",
                user.getCurrentLeadershipSkillLevel(),
                user.getMaxLeadershipSkillLevel(),
                user.getNextLeadershipSkillLevelPrice(),
                user.getNextLeadershipSkillLevelSpeedPrice(),
                user.getNextLeadershipSkillLevelPeriod(),
                user.getNextLeadershipSkillLevelActivationDate(),
                R.string.skill_leadership_upgrade_confirm, R.string.skill_leadership_cancel_upgrade, ApiClient.getService().removeLeadershipSkill());

        bindSkillLevel(skillGrid.getChildAt(3), user.getCurrentProsperitySkillLevel(), user.getMaxProsperitySkillLevel());
        bindSkillUpgradeButton(skillGrid.getChildAt(3),
                4,
                "prosperity",
                "prosperity",
                user.getCurrentProsperitySkillLevel(),
                user.getMaxProsperitySkillLevel(),
                user.getNextProsperitySkillLevelPrice(),
                user.getNextProsperitySkillLevelSpeedPrice(),
                user.getNextProsperitySkillLevelPeriod(),
                user.getNextProsperitySkillLevelActivationDate(),
                R.string.skill_prosperity_upgrade_confirm, R.string.skill_prosperity_cancel_upgrade, ApiClient.getService().removeProsperitySkill());
    }

    /**
     * Each remaining time is target minus local now plus the cached server time difference. For
     * example, a target 10000 ms ahead with a difference of 2000 gives 12000 ms left. A result of
     * zero or less counts as expired.
     */
    private void tickCountdowns() {
        if (user == null) {
            return;
        }
        DateTime currentTime = DateTime.now(DateTimeZone.UTC);
        if (user.isTimeoutActive() && (user.getTimeoutExpiration() != null)) {
            long diff = user.getTimeoutExpiration().getMillis() - currentTime.getMillis() + CacheManager.getInstance().getServerTimeDiff();
            if (diff > 0) {
                timeoutTime.setText(TimeUtils.formatDuration(diff));
            } else {
                user.setTimeoutActive(false);
                user.setTimeoutExpiration(null);
                refreshUser();
            }
        }

        ProfitLevel nextProfit = user.getNextProfit();
        if ((nextProfit != null) && (nextProfit.getActivationDate() != null)) {
            long diff = nextProfit.getActivationDate().getMillis() - currentTime.getMillis() + CacheManager.getInstance().getServerTimeDiff();
            if (diff > 0) {
                profitUpgrade.setTitleText(TimeUtils.formatDuration(diff));
            } else {
                // Marks the pending stadium level active and clears its date so that this branch
                // stops firing until the refreshed user is bound.
                nextProfit.setActive(true);
                nextProfit.setActivationDate(null);
                refreshUser();
            }
        }

        // Each listener clears the matching activation date on the bound user, so the expired row
        // stops counting and repeated refresh triggers stop.
        refreshSkillCountdown(
                currentTime,
                user.getNextMobilitySkillLevelActivationDate(),
                skillGrid.getChildAt(0),
                new ActivationExpiryListener() {
                    @Override
                    public void onActivationExpired() {
                        user.setNextMobilitySkillLevelActivationDate(null);
                    }
                });

        refreshSkillCountdown(
                currentTime,
                user.getNextDefenseSkillLevelActivationDate(),
                skillGrid.getChildAt(1),
                new ActivationExpiryListener() {
                    @Override
                    public void onActivationExpired() {
                        user.setNextDefenseSkillLevelActivationDate(null);
                    }
                });

        refreshSkillCountdown(
                currentTime,
                user.getNextLeadershipSkillLevelActivationDate(),
                skillGrid.getChildAt(2),
                new ActivationExpiryListener() {
                    @Override
                    public void onActivationExpired() {
                        user.setNextLeadershipSkillLevelActivationDate(null);
                    }
                });

        refreshSkillCountdown(
                currentTime,
                user.getNextProsperitySkillLevelActivationDate(),
                skillGrid.getChildAt(3),
                new ActivationExpiryListener() {
                    @Override
                    public void onActivationExpired() {
                        user.setNextProsperitySkillLevelActivationDate(null);
                    }
                });
    }

    /**
     * Request code 1. When settings closes, onResume runs again and refetches the user, because
     * skipNextResume is false by then.
     */
    private void openSettings() {
        Intent myIntent = new Intent(this, ProfileSettingsActivity.class);
        startActivityForResult(myIntent, 1);
    }

    /**
     * Hook from the base activity. Every dialog dismissal it reports triggers a fresh user fetch.
     */
    @Override
    protected void onDialogDismissed() {
        refreshUser();
    }

    /**
     * Inflates one skill row without attaching it, then adds it to the grid. Only the name label
     * opens the description dialog.
     */
    private void addSkillRow(@StringRes int titleId, @DrawableRes int imageId, @StringRes final int descId) {
        View view = getLayoutInflater().inflate(R.layout.item_skill, skillGrid, false);
        TextView titleView = view.findViewById(R.id.skill_name);
        ImageView imageView = view.findViewById(R.id.skill_image);
        titleView.setText(titleId);
        imageView.setImageResource(imageId);
        view.findViewById(R.id.skill_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageDialog(getString(descId));
            }
        });
        skillGrid.addView(view);
        UiUtils.centerInGrid(view);
    }

    /**
     * Formats the player's promo code into the share text and sends it as text/plain through a
     * chooser, so the player picks the app.
     */
    @OnClick
    void inviteFriends() {
        playClickSound();
        App.getInstance().trackAction("profile_share");
        App.getInstance().logSimpleEvent("share_with_friends");
        String message = getString(R.string.share_message, user.getPromoCode());
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.send_with)));
    }

    /**
     * Purchase flow lives in the base activity; this handler only adds the click sound.
     */
    @OnClick
    void onBuyGoldClick() {
        playClickSound();
        openPurchase();
    }

    /**
     * level is the target level. It is logged with an event name built from the key and the
     * choice, e.g. key "mobility" with immediately true gives "skill_mobility_instant_upgrade".
     * The dialog is dismissed before the request starts.
     */
    private void confirmSkillUpgrade(final int skillIndex, final View button, String descRes, int speedPrice, int price, long time, final String analyticsKey, final int level) {
        showUpgradeDialog(descRes, speedPrice, price, time, new UpgradeChoiceListener() {
            @Override
            public void onUpgradeChoice(boolean immediately) {
                Bundle bundle = new Bundle();
                bundle.putInt("level", level);
                App.getInstance().logEvent("skill_" + analyticsKey + ((immediately) ? "_instant_upgrade" : "_upgrade"), bundle);
                playClickSound();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Maps the row index to its set call. An index outside 1 to 4 sends no request.
                switch (skillIndex) {
                    case 1:
                        subscribeUpgrade(button, ApiClient.getService().setMobilitySkill(immediately));
                        break;
                    case 2:
                        subscribeUpgrade(button, ApiClient.getService().setDefenseSkill(immediately));
                        break;
                    case 3:
                        subscribeUpgrade(button, ApiClient.getService().setLeadershipSkill(immediately));
                        break;
                    case 4:
                        subscribeUpgrade(button, ApiClient.getService().setProsperitySkill(immediately));
                        break;
                }
            }
        });
    }


    /**
     * The progress drawable level runs from 0 to 10000. For example, level 3 of 4 gives 0.75 times
     * 10000, which is 7500, so the bar shows three quarters.
     */
    @SuppressLint("SetTextI18n")
    private void bindSkillLevel(View view, int currentLevel, int maxLevel) {
        TextView levelText = view.findViewById(R.id.skill_level_text);
        ImageView progress = view.findViewById(R.id.skill_level_progress);
        levelText.setText(currentLevel + "/" + maxLevel);
        progress.getDrawable().setLevel(Math.round(((float) currentLevel / maxLevel) * 10000.0F));
    }

    /**
     * A non-null activation date means an upgrade is already pending, so the button offers
     * cancelling. Otherwise the button offers the next level while below max and is disabled at
     * max. Any click listener set here replaces the previous one on rebind.
     */
    private void bindSkillUpgradeButton(final View view, final int skillIndex, final String analyticsKey,
                                        final String analyticsSkillKey, int currentLevel, final int maxLevel,
                                        final int price, final int speedPrice, final int time,
                                        final DateTime activationDate,
                                        @StringRes final int upgradeMessageId,
                                        @StringRes final int cancelMessageId,
                                        final io.reactivex.Single<Response<Void>> networkCall) {
        final UpgradeButton button = view.findViewById(R.id.skill_upgrade_button);
        if (activationDate != null) {
            // The selected state marks the row whose upgrade is waiting to activate.
            view.setSelected(true);
            button.setUpgradePending(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickSound();
                    App.getInstance().trackAction("profile_skill_" + analyticsKey + "_off");
                    String message = getString(cancelMessageId);
                    String positive = getString(R.string.action_confirm);
                    showConfirmDialogWithFlag(message, positive, true, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("level", currentLevel + 1);
                            App.getInstance().logSimpleEvent("skill_" + analyticsSkillKey + "_cancel_upgrade");
                            // Disabled while the cancel request runs and re-enabled in both
                            // callbacks, so repeated taps cannot send duplicate cancels.
                            setViewEnabled(button, false);
                            addDisposable(networkCall.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
                                @Override
                                public void onError(Throwable throwable) {
                                    setViewEnabled(button, true);
                                    showNetworkError(throwable);
                                }

                                @Override
                                public void onSuccess(Response<Void> voidResponse) {
                                    setViewEnabled(button, true);
                                    if (voidResponse.isSuccessful()) {
                                        // A successful cancel refetches the user; the rebind then
                                        // clears the pending state because the activation date is
                                        // gone.
                                        refreshUser();
                                    } else {
                                        handleError(voidResponse);
                                    }
                                }
                            }));
                        }
                    });
                }
            });
        } else {
            view.setSelected(false);
            button.setUpgradePending(false);
            // For example, current 2 and max 5 show "upgrade to level 3" with the price; current 5
            // and max 5 disable the button.
            if (currentLevel < maxLevel) {
                button.setUpgradeEnabled(true);
                final int nextLevel = currentLevel + 1;
                button.setButtonText(StringUtils.formatWithSuffix(price));
                button.setTitleText(String.format(getString(R.string.upgrade_to_level), nextLevel));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playClickSound();
                        App.getInstance().trackAction("profile_skill_" + analyticsKey + "_on");
                        // The confirm text takes the target level as a format argument, so the
                        // string must hold a matching placeholder.
                        String descRes = String.format(getString(upgradeMessageId), nextLevel);
                        confirmSkillUpgrade(skillIndex, button, descRes, speedPrice, price, time, analyticsSkillKey, nextLevel);
                    }
                });
            } else {
                button.setUpgradeEnabled(false);
            }
        }
    }

    /**
     * Wires both timeout buttons once; their handlers read the user field when tapped, so they use
     * whatever user was last bound.
     */
    private void setupButtons() {
        timeoutStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                App.getInstance().trackAction("profile_timeout_off");
                String message = getString(R.string.skill_timeout_cancel_message);
                String positive = getString(R.string.action_confirm);
                showConfirmDialog(message, positive, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        App.getInstance().logSimpleEvent("global_timeout_off");
                        // On success the button stays disabled. The refresh rebinds, and
                        // refreshTimeout re-enables it only if the timeout is still active.
                        timeoutStopButton.setEnabled(false);
                        addDisposable(ApiClient.getService().removeUserTimeout().subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
                            @Override
                            public void onError(Throwable throwable) {
                                timeoutStopButton.setEnabled(true);
                                showNetworkError(throwable);
                            }

                            @Override
                            public void onSuccess(Response<Void> voidResponse) {
                                if (voidResponse.isSuccessful()) {
                                    refreshUser();
                                } else {
                                    timeoutStopButton.setEnabled(true);
                                    handleError(voidResponse);
                                }
                            }
                        }));
                    }
                });
            }
        });
        timeoutActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                App.getInstance().trackAction("profile_timeout_on");
                String message = getString(R.string.skill_timeout_start_message);
                // The confirm label shows the timeout price formatted with a suffix, the same
                // value shown on the button.
                String positive = getString(R.string.skill_timeout_start_action, StringUtils.formatWithSuffix(user.getTimeoutPrice()));
                showConfirmDialogWithFlag(message, positive, true, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        App.getInstance().logSimpleEvent("global_timeout_on");
                        setViewEnabled(timeoutActivateButton, false);
                        addDisposable(ApiClient.getService().startUserTimeout().subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
                            @Override
                            public void onError(Throwable throwable) {
                                setViewEnabled(timeoutActivateButton, true);
                                showNetworkError(throwable);
                            }

                            @Override
                            public void onSuccess(Response<Void> voidResponse) {
                                if (voidResponse.isSuccessful()) {
                                    refreshUser();
                                } else {
                                    setViewEnabled(timeoutActivateButton, true);
                                    // 402 and 406 are handled by handleApiError; any other failed
                                    // status falls through to the generic handler.
                                    if (!handleApiError(voidResponse)) {
                                        handleError(voidResponse);
                                    }
                                }
                            }
                        }));
                    }
                });
            }
        });
    }

    /**
     * Shared by all four skill upgrades. The button is locked during the request and unlocked in
     * both outcomes. Failed statuses go through handleApiError (402 no-gold dialog, 406 refresh)
     * before the generic handler.
     */
    private void subscribeUpgrade(final View view, io.reactivex.Single<Response<Void>> observable) {
        setViewEnabled(view, false);
        addDisposable(observable.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
            @Override
            public void onError(Throwable throwable) {
                setViewEnabled(view, true);
                showNetworkError(throwable);
            }

            @Override
            public void onSuccess(Response<Void> voidResponse) {
                setViewEnabled(view, true);
                if (voidResponse.isSuccessful()) {
                    refreshUser();
                } else if (!handleApiError(voidResponse)) {
                    handleError(voidResponse);
                }
            }
        }));
    }

    /**
     * Sets the stadium image for the current level, then hides the lock on every shop item whose
     * level is at or below it. For example, current level 3 unlocks the items of levels 1 to 3.
     * Locks are only hidden here, never shown again, so a rebuilt grid starts from the item
     * layout's default.
     */
    private void bindProfit(ProfitLevel currentProfit) {
        stadiumImage.setImageResource(FieldMapper.getStadiumDrawableForLevel(currentProfit.getLevel()));
        profitIncome.setText(String.valueOf(user.getTotalProfitEarnings()));
        for (int i = 0; i < shopGrid.getChildCount(); i++) {
            if (user.getProfitLevels().get(i).getLevel() <= currentProfit.getLevel()) {
                shopGrid.getChildAt(i).findViewById(R.id.profile_shop_lock).setVisibility(View.GONE);
            }
        }
        final ProfitLevel nextProfit = user.getNextProfit();
        // A pending next level (activation date set) turns the button into a cancel action,
        // mirroring the skill rows.
        if ((nextProfit != null) && (nextProfit.getActivationDate() != null)) {
            profitUpgrade.setUpgradePending(true);
            profitUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickSound();
                    App.getInstance().trackAction("profile_stadium_off");
                    String message = getString(R.string.profile_profit_stop_title);
                    String positive = getString(R.string.action_confirm);
                    showConfirmDialogWithFlag(message, positive, true, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("level", nextProfit.getLevel());
                            App.getInstance().logEvent("player_stadium_level_upgrade_cancel", bundle);
                            subscribeProfitUpgrade(ApiClient.getService().removeProfit());
                        }
                    });
                }
            });
        } else {
            int currentLevel = currentProfit.getLevel();
            // With 5 profit levels and current level 5 there is no next level, so the button is
            // disabled and the separator hidden. Below that, the next level's price and number are
            // shown.
            if ((currentLevel < user.getProfitLevels().size()) && (nextProfit != null)) {
                final int nextLevel = currentLevel + 1;
                profitUpgrade.setUpgradePending(false);
                profitUpgrade.setButtonText(StringUtils.formatWithSuffix(nextProfit.getPrice()));
                profitUpgrade.setTitleText(String.format(getString(R.string.upgrade_to_level), nextLevel));
                profitUpgrade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playClickSound();
                        App.getInstance().trackAction("profile_stadium_on");
                        String message = getString(R.string.profile_profit_start_title, nextProfit.getName());
                        showUpgradeDialog(message, nextProfit.getSpeedPrice(), nextProfit.getPrice(), nextProfit.getPeriod(), new UpgradeChoiceListener() {
                            @Override
                            public void onUpgradeChoice(final boolean immediately) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("level", nextLevel);
                                App.getInstance().logEvent(immediately ? "player_stadium_level_instant_upgrade" : "player_stadium_level_upgrade", bundle);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // checkTimeoutThen comes from the base activity; the callback
                                // sends setProfit whatever value it reports.
                                checkTimeoutThen(new TimeoutHandler() {
                                    @Override
                                    public void onResult(boolean active) {
                                        subscribeProfitUpgrade(ApiClient.getService().setProfit(immediately));
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                profitUpgrade.setUpgradeEnabled(false);
                findViewById(R.id.profile_profit_separator).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Locks the stadium button during the request. Unlike subscribeUpgrade, a failed status goes
     * straight to the generic handler without the 402/406 mapping.
     */
    private void subscribeProfitUpgrade(io.reactivex.Single<Response<Void>> observable) {
        setViewEnabled(profitUpgrade, false);
        addDisposable(observable.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
            @Override
            public void onError(Throwable throwable) {
                setViewEnabled(profitUpgrade, true);
                showNetworkError(throwable);
            }

            @Override
            public void onSuccess(Response<Void> voidResponse) {
                setViewEnabled(profitUpgrade, true);
                if (voidResponse.isSuccessful()) {
                    refreshUser();
                } else {
                    handleError(voidResponse);
                }
            }
        }));
    }

    /**
     * The views come from the layout id passed to setView, so they exist only once the dialog is
     * shown; that is why they are looked up in onShow. time is in seconds: 3600 becomes 3600000 ms
     * for formatting. A speedPrice of 0 or less hides the instant option. The normal option and
     * cancel are always present.
     */
    private void showUpgradeDialog(final String descRes, final int speedPrice, final int price, final long time, final UpgradeChoiceListener listener) {
        dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(R.layout.dialog_confirm_action_two)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ((TextView)dialog.findViewById(R.id.popup_description)).setText(descRes);
                TextView textView = dialog.findViewById(R.id.confirm_action_1_description);
                textView.setText(new com.styled.text.StyledTextBuilder(getString(R.string.upgrade_time) + " ")
                        .append(TimeUtils.formatDuration(time * 1000), new ForegroundColorSpan(Color.WHITE)));
                textView.setVisibility(View.VISIBLE);
                // The first action is the paid instant upgrade and reports true to the listener;
                // the second reports false.
                View button = dialog.findViewById(R.id.confirm_action_1);
                if (speedPrice > 0) {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onUpgradeChoice(true);
                        }
                    });
                    ((TextView)dialog.findViewById(R.id.confirm_text_1)).setText(getString(R.string.upgrade_positive_fast, StringUtils.formatWithSuffix(speedPrice)));
                } else {
                    button.setVisibility(View.GONE);
                }
                button = dialog.findViewById(R.id.confirm_action_2);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUpgradeChoice(false);
                    }
                });
                ((TextView)dialog.findViewById(R.id.confirm_text_2)).setText(getString(R.string.upgrade_positive, StringUtils.formatWithSuffix(price)));
                ((Button)dialog.findViewById(R.id.timeout_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playClickSound();
                        dialog.dismiss();
                    }
                });
            }
        });
        UiUtils.showDialog(dialog);
    }

    @OnClick
    void onStadiumHeaderClick() {
        showMessageDialog(getString(R.string.profile_stadium_desc));
    }

    @OnClick
    void onTimeoutInfoClick() {
        showMessageDialog(getString(R.string.skill_timeout_desc));
    }

    /**
     * Same remaining-time formula as tickCountdowns. A null date means no pending upgrade, and
     * nothing changes. On expiry the listener clears the date before the refetch so that following
     * ticks stop firing.
     */
    private void refreshSkillCountdown(DateTime currentTime,
                                       DateTime activationDate, View skillView, ActivationExpiryListener listener) {
        if (activationDate != null){
            long diff = activationDate.getMillis() - currentTime.getMillis() + CacheManager.getInstance().getServerTimeDiff();
            if (diff > 0) {
                ((UpgradeButton) skillView.findViewById(R.id.skill_upgrade_button)).setTitleText(TimeUtils.formatDuration(diff));
            } else {
                listener.onActivationExpired();
                refreshUser();
            }
        }
    }

    /**
     * Returns true when the status was handled here: 402 shows the base no-gold dialog and 406
     * refetches the user. Callers fall back to handleError on false.
     */
    private boolean handleApiError(Response<?> response) {
        if (response.code() == 402) {
            showDefaultNoGoldDialog();
            return true;
        }
        if (response.code() == 406) {
            refreshUser();
            return true;
        }
        return false;
    }

    /**
     * The field is assigned before the null check, so the other methods see null and return early
     * when no user is cached.
     */
    private void bindUser(User user) {
        this.user = user;
        if (user == null) {
            return;
        }

        avatarView.setUser(user);
        usernameView.setText(user.getUsername());

        if (user.getUserTitle() != null) {
            titleNameView.setText(user.getUserTitle().getName());
            // Title colour tiers: above 10 gold, 6 to 10 silver, 5 and below bronze. Level 7, for
            // example, is silver.
            if (user.getUserTitle().getLevel() > 10){
                titleNameView.setTextColor(ContextCompat.getColor(this, R.color.title_gold));
            } else if (user.getUserTitle().getLevel() > 5) {
                titleNameView.setTextColor(ContextCompat.getColor(this, R.color.title_silver));
            } else {
                titleNameView.setTextColor(ContextCompat.getColor(this, R.color.title_bronze));
            }
        }
        if ((user.getFavouriteTeam() != null)
                && (user.getFavouriteTeam().getEmblemUrl() != null)
                && (teamImageView.getDrawable() == null)) {
            Glide.with(this).load(user.getFavouriteTeam().getEmblemUrl()).into(teamImageView);
        }

        tokensView.setText(StringUtils.formatNumericString(user.getTokensString()));
        diamondsView.setText(String.valueOf(user.getDiamonds()));
        territoriesView.setText(String.format(Locale.US, "%,d", user.getFieldCount()));
        hourlyIncome.setText(NumberUtils.formatCount(user.getEarnings()));
        // Shows attacks left out of the daily limit: limit 10 with 3 used gives "7/10".
        attacksView.setText(String.format(Locale.US, "%d/%d", user.getConquersDailyLimit() - user.getConquersDailyCount(), user.getConquersDailyLimit()));
        summaryContainer.setVisibility(View.VISIBLE);

        final ProfitLevel currentProfit = user.getCurrentProfit();
        if (currentProfit != null) {
            // The shop is rebuilt only when its child count differs from the number of profit
            // levels, so every tick-triggered rebind does not reinflate it.
            if ((shopGrid.getChildCount() == 0) || (shopGrid.getChildCount() != user.getProfitLevels().size())) {
                populateShop();
            }
            bindProfit(currentProfit);
        } else {
            // Without a current profit level the whole stadium section is hidden.
            findViewById(R.id.profile_stadium_header).setVisibility(View.GONE);
            findViewById(R.id.profile_stadium_container).setVisibility(View.GONE);
        }
        refreshTimeout();
        updateSkills();
        // Restarts the ticker so that the countdowns reflect the new data at once and only one
        // chain of posts exists.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    /**
     * Drops calls while a fetch is in flight. After an expiry the ticker may call this every
     * second, but at most one request runs at a time. On success the cache is updated before the
     * rebind, so populateShop reads the same user.
     */
    private void refreshUser() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        addDisposable(ApiClient.getService().getMe().subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<User>>() {
            @Override
            public void onError(Throwable throwable) {
                refreshing = false;
                showNetworkError(throwable);
            }

            @Override
            public void onSuccess(Response<User> userResponse) {
                refreshing = false;
                if (userResponse.isSuccessful()) {
                    user = userResponse.body();
                    CacheManager.getInstance().setUser(user);
                    bindUser(user);
                } else {
                    handleError(userResponse);
                }
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound and skill rows added before the first bindUser, because updateSkills
        // reads the skill grid's children by position.
        setContentView(R.layout.activity_my_profile);
        ButterKnife.bind(this);
        addSkillRows();
        setupButtons();
        skipNextResume = true;
        bindUser(CacheManager.getInstance().getUser());
        App.getInstance().trackScreen("Profile screen");
        // The tutorial overlay is keyed "my_profile_general"; TutorialManager decides whether it
        // has been shown already.
        if (TutorialManager.getInstance().shouldShowShowcase(this, "my_profile_general")) {
            TutorialManager.getInstance().createBuilder(this, "my_profile_general")
                    .setLayout(R.layout.tutorial_my_profile_general)
                    .centerCircle(UiUtils.dpToPx(this, 320))
                    .setDelay(200)
                    .show();
        }

        // The share reward text is set only here, from the user available at creation.
        if (user != null) {
            shareReward.setText(getString(R.string.share_reward, user.getInvitationAward()));
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops the handler from running view updates after the activity
        // is destroyed.
        handler.removeCallbacks(ticker);
        super.onDestroy();
    }

    @OnClick
    void onHelpClick() {
        playClickSound();
        App.getInstance().trackAction("profile_help");
        App.getInstance().trackScreen("Help and Support");

        // Opens the web view activity with the "action" extra set to 2.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("action", 2);
        startActivity(intent);
    }

    @OnClick
    void onHomeClicked() {
        playBackSound();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resume right after onCreate is skipped once; every later resume, such as returning
        // from settings or a purchase, refetches the user.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        refreshUser();
    }

    @OnClick
    void onSettingsClicked() {
        playClickSound();
        App.getInstance().trackAction("profile_settings");
        App.getInstance().trackScreen("Profile settings");
        openSettings();
    }

    /**
     * Receives the player's choice in the upgrade dialog: true for the instant paid option, false
     * for the normal timed one.
     */
    private interface UpgradeChoiceListener {
        void onUpgradeChoice(boolean immediately);
    }

    /**
     * Called by refreshSkillCountdown when a skill's activation time has passed, before the user
     * is refetched.
     */
    private interface ActivationExpiryListener {
        void onActivationExpired();
    }
}

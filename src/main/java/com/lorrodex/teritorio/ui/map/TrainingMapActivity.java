/*
 * Drives a training map screen. On creation it fetches training info, which adds a bounded map
 * fragment, and it parks the action bar, nav bar and main button off-screen. Once both the layout
 * and the sounds are ready, and no map fragment exists yet, it plays an intro animation on the
 * main button. When the map fragment reports a refresh, the bars slide back in, extras from the
 * launching intent pick a popup or tutorial, and attack state is loaded and then observed.
 * Training quests from the server fill up to five slots, and taps on quests, the challenge item or
 * the quest button open tutorial overlays chosen by a quest's action string. The fields
 * mapFragment, initialLocation and quests are filled asynchronously and shared by these handlers.
 */
package com.lorrodex.teritorio.ui.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.AttackResponse;
import com.lorrodex.teritorio.data.models.ClanChallengeWinInfo;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.Quest;
import com.lorrodex.teritorio.data.models.TeamsInfo;
import com.lorrodex.teritorio.data.models.TrainingInfo;
import com.lorrodex.teritorio.data.push.PushRegistrar;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.LocationActivity;
import com.lorrodex.teritorio.ui.attack.AttackRefreshBus;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.lorrodex.teritorio.ui.attack.UnderAttackActivity;
import com.lorrodex.teritorio.ui.challenge.ChallengesActivity;
import com.lorrodex.teritorio.ui.quest.QuestsActivity;
import com.lorrodex.teritorio.ui.widget.AnimatedHandPointerView;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;
import com.lorrodex.teritorio.ui.widget.TutorialOverlay;

import io.reactivex.Single;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Response;

/**
 * Implements MapRefreshListener so that the map fragment's onRefresh call starts the reveal
 * sequence that brings the hidden bars back on screen.
 */
public class TrainingMapActivity extends LocationActivity implements BaseMapFragment.MapRefreshListener {

    /**
     * Pixel sizes bound by ButterKnife, used only by prepareInitialLayout to place the bars
     * off-screen before the reveal.
     */
    @BindDimen(R.dimen.actionbar_size)
    int ACTION_BAR_SIZE;
    @BindDimen(R.dimen.main_btn_height)
    int MAIN_BTN_HEIGHT;
    @BindDimen(R.dimen.main_btn_offset)
    int MAIN_BTN_OFFSET;
    @BindDimen(R.dimen.navbar_height)
    int NAVBAR_HEIGHT;

    @BindView(R.id.main_btn)
    ImageView main_btn;
    @BindView(R.id.main_btn_line)
    View main_btn_line;
    @BindView(R.id.actionbar)
    View actionbar;
    @BindView(R.id.actionbar_attack_item)
    LottieAnimationView actionbar_attack_item;
    @BindView(R.id.training_quest_container)
    LinearLayout training_quest_container;
    @BindView(R.id.training_quest_title)
    View training_quest_title;
    @BindView(R.id.nav_bar)
    LinearLayout nav_bar;
    @BindView(R.id.map_holder)
    View map_holder;
    @BindView(R.id.map_actions_container)
    View actionContainer;
    @BindView(R.id.fab_quest)
    View fab_quest;
    @BindView(R.id.nav_challenge)
    View nav_challenge;

    /**
     * Either found in map_holder during onCreate or created by applyTrainingInfo; while it is
     * null, startIntro may run.
     */
    private BoundedMapFragment mapFragment;
    /**
     * Set once at the end of prepareInitialLayout; onSoundsLoaded reads it to know whether the
     * layout half of the intro handshake is done.
     */
    private boolean layoutPrepared;
    /**
     * Holds "latitude,longitude" from the training info and is passed to the nearest-field
     * requests; it stays null until training info with a location arrives.
     */
    private String initialLocation;
    /**
     * Last list delivered by loadQuests; it is null until the first success, and showQuests sorts
     * it in place.
     */
    private List<Quest> quests;

    @Override
    protected boolean shouldKeepUpdating() {
        return false;
    }

    /**
     * Registers the intro impact, map-open and special-click sounds before delegating, so they are
     * part of the set the base class loads.
     */
    @Override
    protected void initSounds() {
        addSoundId(R.raw.impact_fx);
        addSoundId(R.raw.map_open);
        addSoundId(R.raw.menu_special_click);
        super.initSounds();
    }

    /**
     * startIntro needs both the layout prepared and the sounds loaded. Whichever of this
     * method and prepareInitialLayout finishes second triggers it, and only while no map fragment
     * exists.
     */
    @Override
    public void onSoundsLoaded() {
        if (layoutPrepared) {
            if (mapFragment == null) {
                startIntro();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_training_map);
        // Views must be bound before the next two calls, because both of them read or move bound
        // views.
        ButterKnife.bind(this);

        loadTrainingInfo();
        prepareInitialLayout();

        PushRegistrar.register(this);

        // Picks up a fragment already attached to map_holder, such as one restored by the fragment
        // manager; if there is none, applyTrainingInfo adds one later.
        mapFragment = (BoundedMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_holder);
    }

    /**
     * On success, hands the response to applyTrainingInfo. Errors are swallowed, so mapFragment
     * and initialLocation keep whatever values they already had.
     */
    private void loadTrainingInfo() {
        addDisposable(ApiClient.getService().getTrainingInfo()
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<TrainingInfo>() {
                    @Override
                    public void onSuccess(TrainingInfo trainingInfoResponse) {
                        if (trainingInfoResponse != null) {
                            applyTrainingInfo(trainingInfoResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                }));
    }

    private void applyTrainingInfo(TrainingInfo trainingInfoResponse) {
        if (trainingInfoResponse.getInitialLocation() != null) {
            // For example, latitude 41.5 and longitude 2.1 give "41.5,2.1", the format the
            // nearest-field requests receive.
            this.initialLocation = trainingInfoResponse.getInitialLocation().getLatitude() + "," +
                    trainingInfoResponse.getInitialLocation().getLongitude();
        }

        // Adds the bounded map only once and not while the activity is closing. A failure while
        // committing the transaction leaves mapFragment null, so nothing acts on a map not added.
        if (mapFragment == null && !isFinishing()) {
            mapFragment = BoundedMapFragment
                    .newInstanceWithBounds(trainingInfoResponse.getInitialLocationLatLng(),
                            trainingInfoResponse.getAreaBounds());
            try {
                getSupportFragmentManager().beginTransaction().replace(R.id.map_holder, mapFragment).commit();
            } catch (Throwable e) {
                mapFragment = null;
            }
        }
    }

    private void prepareInitialLayout() {
        // Stays disabled until the main button's slide-in animation in onRefresh finishes.
        main_btn.setEnabled(false);

        // The children are made invisible rather than gone, so they keep their space; they fade in
        // one by one after the nav bar slides back.
        for (int i = 0; i < nav_bar.getChildCount(); i++) {
            nav_bar.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        int sh = getScreenHeight();

        // setY works through translationY, so animating translationY to 0 in onRefresh returns
        // each view to its layout position. With a screen height of 1920 and a bar size of 168,
        // the action bar sits at 792.
        actionbar.setY(sh / 2 - ACTION_BAR_SIZE);
        // The nav bar and main button are pushed upward by roughly half the screen height; integer
        // division drops any odd pixel.
        nav_bar.setY(-sh / 2 + NAVBAR_HEIGHT);
        main_btn.setY(-sh / 2 + MAIN_BTN_HEIGHT / 2 + MAIN_BTN_OFFSET);

        // The attack item reappears only through updateAttackItem, and the quest views reappear
        // through the action bar's end listener in onRefresh.
        actionbar_attack_item.setVisibility(View.GONE);
        training_quest_container.setVisibility(View.GONE);
        training_quest_title.setVisibility(View.INVISIBLE);

        layoutPrepared = true;

        // This is the other half of the handshake with onSoundsLoaded: whichever of the two
        // finishes second calls startIntro.
        if (areSoundsLoaded()) {
            if (mapFragment == null) {
                startIntro();
            }
        }
    }

    /**
     * Checks four extras in a fixed priority order and shows only the first one present, removing
     * it so it is not shown again. A rank of 0, or a missing rank (defaulting to -1), is ignored.
     */
    private void handleIntentExtras() {
        int rank = getIntent().getIntExtra("show_rank_popup", -1);
        if (rank > 0) {
            showNewRank(rank);
            getIntent().removeExtra("show_rank_popup");
            return;
        }

        TeamsInfo teams = getIntent().getParcelableExtra("top_teams");
        if (teams != null) {
            showTopTeams(teams);
            getIntent().removeExtra("top_teams");
            return;
        }

        ClanChallengeWinInfo clanChallengeWonInfo = getIntent().getParcelableExtra("clan_challenge_win_info");
        if (clanChallengeWonInfo != null) {
            showClanChallengeWon(clanChallengeWonInfo);
            getIntent().removeExtra("clan_challenge_win_info");
            return;
        }

        String text = getIntent().getStringExtra("notification_text");
        if (text != null) {
            showMessageDialog(text);
            getIntent().removeExtra("notification_text");
        }
    }

    private int getScreenHeight() {
        Point point = new Point();
        // getRealSize reports the full display, including system bars, so the off-screen offsets
        // are measured against the whole screen.
        getWindowManager().getDefaultDisplay().getRealSize(point);
        return point.y;
    }

    @Override
    public void onRefresh() {
        // Replaces the animated intro drawable that startIntro set with the static icon.
        main_btn.setImageResource(R.drawable.nav_t);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator mainBtnAnimator =
                ObjectAnimator.ofFloat(main_btn, "translationY", 0f);
        mainBtnAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The button becomes clickable only once it is back in place, and its guide line
                // fades in with it.
                main_btn.setEnabled(true);
                fadeIn(main_btn_line);
            }
        });
        ObjectAnimator actionbarAnimator =
                ObjectAnimator.ofFloat(actionbar, "translationY", 0f);
        actionbarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeIn(training_quest_title);
                fadeIn(training_quest_container);
            }
        });
        ObjectAnimator navbarAnimator =
                ObjectAnimator.ofFloat(nav_bar, "translationY", 0f);
        navbarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (int i = 0; i < nav_bar.getChildCount(); i++) {
                    fadeIn(nav_bar.getChildAt(i));
                }
                fadeIn(findViewById(R.id.training_overlay_bottom_left));
                fadeIn(findViewById(R.id.training_overlay_bottom_right));
            }
        });

        animatorSet.setDuration(600);
        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onResume checks this visibility to decide whether the reveal has happened and
                // the intro tutorial may show.
                map_holder.setVisibility(View.VISIBLE);
                actionContainer.setVisibility(View.VISIBLE);

                // release map background
                getWindow().setBackgroundDrawable(null);

                // Extras are read here, before the tutorial choice below and before the bundle
                // of extras is dropped.
                handleIntentExtras();

                // Attack loading and the refresh-bus subscription start only after the reveal,
                // while onResume already calls updateAttackItem on its own earlier.
                loadAttacks();
                observeAttackChanges();

                // first_show takes precedence over quest_claim; with neither flag set, the plain
                // intro tutorial is shown.
                if (getIntent().getBooleanExtra("first_show", false)) {
                    showStartDialog();
                } else if (getIntent().getBooleanExtra("quest_claim", false)) {
                    showClaimTutorial();
                } else {
                    showIntroTutorial(false);
                }

                // Clears every extra so that a later onRefresh cannot replay the start dialog, the
                // claim tutorial or any popup.
                if (getIntent().getExtras() != null) {
                    getIntent().replaceExtras((Bundle) null);
                }
            }
        });
        animatorSet.playTogether(mainBtnAnimator, actionbarAnimator, navbarAnimator);
        animatorSet.start();

        playSound(R.raw.map_open);
    }

    /**
     * The dialog cannot be cancelled, so the start button is the only way to close it and continue
     * to the intro tutorial.
     */
    private void showStartDialog() {
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(R.layout.dialog_traning_start)
                .setCancelable(false)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The views from setView exist only once the dialog is shown, so the button
                // listener is attached in onShow.
                dialog.findViewById(R.id.training_start_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        showIntroTutorial(false);
                    }
                });
            }
        });

        UiUtils.showDialog(dialog);
    }

    /**
     * Returns early if an overlay is already showing, since onResume, onRefresh and other paths
     * may each call this. After 1200 ms it animates the hand pointer with the unclaimed and total
     * counts. For example, 5 quests with 2 claimed give animateSteps(3, 5), and with dismissDialog
     * set the text also receives 2 and 3.
     */
    private void showIntroTutorial(final boolean dismissDialog) {
        if (TutorialManager.getInstance().isTutorialShowing(this)) {
            return;
        }

        final TutorialOverlay overlay = TutorialManager.getInstance().createBuilder(this, null)
                .setLayout(R.layout.training_map_introduction)
                .setAnchor(training_quest_container, UiUtils.dpToPx(this, 24))
                .setDelay(600)
                .show();
        training_quest_container.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable can fire after the activity has started finishing, so it
                // does nothing in that case.
                if (isFinishing()) {
                    return;
                }

                AnimatedHandPointerView handPointerView =
                        (AnimatedHandPointerView) overlay.findViewById(R.id.training_hand_pointer);
                if (quests != null) {
                    int claimedCount = 0;
                    for (Quest quest : quests) {
                        if (quest.isClaimed()) {
                            claimedCount++;
                        }
                    }
                    int diff = quests.size() - claimedCount;
                    handPointerView.animateSteps(diff, quests.size());
                    if (dismissDialog) {
                        TextView questTv =
                                (TextView) overlay.findViewById(R.id.training_quest_tutorial_text);
                        questTv.setText(
                                getString(R.string.training_map_quest_click_text, claimedCount,
                                        diff));
                        questTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Before any quests have arrived, the pointer animates as if all five slots
                    // were unclaimed.
                    handPointerView.animateSteps(5, 5);
                }
            }
        }, 1200L);
    }

    /**
     * Stores the result even when it is null or empty, but redraws the slots only for a non-empty
     * list. Errors leave the previous list and slots in place.
     */
    private void loadQuests() {
        addDisposable(ApiClient.getService().getTrainingQuests()
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<Quest>>() {
                    @Override
                    public void onSuccess(List<Quest> quests) {
                        TrainingMapActivity.this.quests = quests;
                        if (TrainingMapActivity.this.quests != null &&
                                !TrainingMapActivity.this.quests.isEmpty()) {
                            showQuests(TrainingMapActivity.this.quests);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                }));
    }

    @SuppressLint("SetTextI18n")
    private void showQuests(List<Quest> quests) {
        // claimed quests go last, then done ones, then assigned ones
        Collections.sort(quests, new Comparator<Quest>() {
            @Override
            public int compare(Quest q1, Quest q2) {
                // Claimed is checked first, then done, then assigned, so a quest with none of
                // these flags sorts to the front.
                if (q1.isClaimed()) {
                    return 1;
                } else if (q2.isClaimed()) {
                    return -1;
                }

                if (q1.isDone()) {
                    return 1;
                } else if (q2.isDone()) {
                    return -1;
                }

                if (q1.isAssigned()) {
                    return 1;
                } else if (q2.isAssigned()) {
                    return -1;
                }

                return 0;
            }
        });

        // Exactly five slots, the first five children of the container, are filled. Quests past
        // the fifth are not shown, and slots beyond the list size become invisible and lose their
        // click listener.
        for (int i = 0; i < 5; i++) {
            View quest = training_quest_container.getChildAt(i);
            ImageView icon = quest.findViewById(R.id.training_quest_icon);

            if (i < quests.size()) {
                final Quest questObj = quests.get(i);

                ((TextView) quest.findViewById(R.id.training_quest_progress_value)).setText(
                        (long) questObj.getAchieved() + "/" + (long) questObj.getTarget());
                quest.findViewById(R.id.training_quest_done).setVisibility(questObj.isClaimed() ?
                        View.VISIBLE : View.GONE);

                // The clip drawable's level spans 0 to 10000, so a fraction such as 0.75 becomes
                // level 7500.
                float progress = questObj.getAchieved() / questObj.getTarget();
                quest.findViewById(R.id.training_quest_clip).getBackground()
                        .setLevel(Math.round(10000 * progress));

                LottieAnimationView lavi = quest.findViewById(R.id.training_quest_animation);
                // The slot's animation runs only for quests that have not been claimed yet.
                if (questObj.isClaimed()) {
                    lavi.cancelAnimation();
                } else {
                    lavi.playAnimation();
                }

                View bg = quest.findViewById(R.id.training_quest_bg);

                GlideApp.with(this).load(questObj.getIconUrl()).fitCenter().into(icon);

                // Claimed quests get a flat colour and no click handler. Other quests open the
                // claim tutorial when done, or the tutorial for their action when one is set.
                if (questObj.isClaimed()) {
                    ViewCompat.setBackground(bg, android.support.v4.content.ContextCompat
                            .getDrawable(this, R.color.quest_claimed_color));
                    quest.setOnClickListener(null);
                } else {
                    bg.setBackgroundResource(R.drawable.btn_training_quest_pressed_selector);
                    quest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (questObj.isDone()) {
                                showClaimTutorial();
                            } else if (questObj.getAction() != null) {
                                runQuestAction(questObj.getAction());
                            }
                        }
                    });
                }

                quest.setVisibility(View.VISIBLE);
            } else {
                quest.setOnClickListener(null);
                quest.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the first quest whose action equals the given string, or null when quests have not
     * loaded or the action is null.
     */
    private Quest findQuestByAction(String action) {
        if (quests == null || action == null) {
            return null;
        }
        for (Quest quest : quests) {
            if (action.equals(quest.getAction())) {
                return quest;
            }
        }
        return null;
    }

    /**
     * Maps the action to its index in the fixed list; for example, "CONQUER_FIELD" gives 3. A null
     * or unknown action gives -1, which hits the default branch, so the builder is never shown.
     */
    private void runQuestAction(String action) {
        int id = action != null ? Arrays.asList(
                "TAKE_FIELD", "WIN_CHALLENGES", "BUILD_PROTECTION", "CONQUER_FIELD", "DEFEND",
                "BUILD_PROFIT"
        )
                .indexOf(action) : -1;

        final TutorialOverlay.Builder builder =
                TutorialManager.getInstance().createBuilder(this, null);

        switch (id) {
            case 0:
                // The overlay for this case is shown only after the nearest empty field loads,
                // centred on a circle of 100 dp.
                builder.setLayout(R.layout.training_map_occupy_free_field);
                builder.centerCircle((float) UiUtils.dpToPx(this, 100));
                loadFieldWithTutorial(ApiClient.getService().getNearestEmptyField(initialLocation), builder);
                break;
            case 3:
                // Also triggers the plain nearest-occupied lookup, which moves the camera on its
                // own, alongside the request below that shows the tutorial.
                onFindNearestOccupiedField();
                builder.setLayout(R.layout.training_map_take_opponent_field);
                builder.centerCircle((float) UiUtils.dpToPx(this, 100));
                loadFieldWithTutorial(ApiClient.getService().getNearestOccupiedField(initialLocation), builder);
                break;
            case 2:
                // Cases 2 and 5 highlight the main button, and case 1 highlights the challenge nav
                // item, each showing its overlay at once.
                builder.setLayout(R.layout.training_map_field_protection)
                        .viewNoPadding(main_btn).show();
                break;
            case 5:
                builder.setLayout(R.layout.training_map_field_profit)
                        .viewNoPadding(main_btn).show();
                break;
            case 1:
                builder.setLayout(R.layout.training_map_chellenge)
                        .viewNoPadding(nav_challenge).show();
                break;
            case 4:
                try {
                    ApiClient.getService().simulateTrainingAttack().subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
                        @Override
                        public void onSuccess(Response<Void> response) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // the defend tutorial is shown either way
                        }
                    });
                    // Marks one received attack and no challenges in the cache, and refreshes the
                    // action bar item without waiting for the simulation, so the item the defend
                    // overlay points at is visible.
                    CacheManager.getInstance().setReceivedCounts(1, 0);
                    updateAttackItem();
                } catch (Throwable e) {
                    // ignore
                }

                builder.setLayout(R.layout.training_map_defend).viewNoPadding(actionbar_attack_item)
                        .show();
                break;
            default:
        }
    }

    /**
     * Callback used by loadField, invoked only when a non-null field arrives.
     */
    interface OnFieldLoadedListener {
        void onFieldLoaded(Field field);
    }

    /**
     * The overlay shows only after a non-null field loads; if the request fails or returns
     * nothing, no tutorial appears.
     */
    private void loadFieldWithTutorial(Single<Field> fieldSingle,
            final TutorialOverlay.Builder builder) {
        loadField(fieldSingle, new OnFieldLoadedListener() {
            @Override
            public void onFieldLoaded(final Field field) {
                if (mapFragment != null) {
                    // select the field once the overlay is dismissed
                    builder.onDismiss(new TutorialOverlay.DismissListener() {
                        @Override
                        public void onDismiss() {
                            mapFragment.onFieldSelected(field);
                        }
                    });
                }
                builder.show();
            }
        });
    }

    /**
     * Shows progress for the whole request and dismisses it on both outcomes. A non-null field
     * moves the camera to its centre before the listener runs, and a null listener is allowed for
     * plain camera moves.
     */
    private void loadField(Single<Field> fieldSingle,
            final OnFieldLoadedListener listener) {
        showProgress();
        addDisposable(fieldSingle.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Field>() {
            @Override
            public void onSuccess(Field field) {
                dismissProgress();
                if (field != null) {
                    mapFragment.moveCamera(field.getCenterLatitude(), field.getCenterLongitude());
                    if (listener != null) {
                        listener.onFieldLoaded(field);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgress();
            }
        }));
    }

    /**
     * Alpha is reset to 0 first, so a view that is already visible still replays the fade, using
     * the animator's default duration.
     */
    private void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.animate().alpha(1f).start();
    }

    /**
     * The cast requires nav_t_animated to inflate as an AnimationDrawable. The frames run until
     * onRefresh swaps in the static icon.
     */
    void startIntro() {
        main_btn.setImageResource(R.drawable.nav_t_animated);
        AnimationDrawable drawable = (AnimationDrawable) main_btn.getDrawable();
        drawable.start();

        playSound(R.raw.impact_fx);
    }

    @OnClick(R.id.main_btn)
    void onMainClicked() {
        playClickSound();
        openFieldsList();
    }

    @OnClick(R.id.fab_quest)
    void onQuestClicked() {
        playClickSound();
        // Request code 307 is matched in onActivityResult to show the intro tutorial with the
        // quest counts text.
        startActivityForResult(new Intent(this, QuestsActivity.class), 307);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are ignored, so any return from the quests screen shows the
        // tutorial.
        if (requestCode == 307) {
            showIntroTutorial(true);
        }
    }

    /**
     * Both floating buttons only move the camera to the nearest occupied or free field, with no
     * tutorial attached.
     */
    @OnClick(R.id.fab_field_nearest_occupied)
    void onFindNearestOccupiedField() {
        loadField(ApiClient.getService().getNearestOccupiedField(initialLocation), null);
    }

    @OnClick(R.id.fab_field_nearest_free)
    void onFindNearestEmptyField() {
        loadField(ApiClient.getService().getNearestEmptyField(initialLocation), null);
    }

    /**
     * Does nothing when no WIN_CHALLENGES quest is loaded. An assigned quest triggers a simulated
     * challenge and then opens the challenges screen; a done quest shows the claim tutorial;
     * otherwise the intro tutorial is shown.
     */
    @OnClick(R.id.nav_challenge)
    void onChallengeClick() {
        playClickSound();
        Quest quest = findQuestByAction("WIN_CHALLENGES");
        if (quest == null) {
            return;
        }
        if (quest.isAssigned()) {
            showProgress();
            addDisposable(ApiClient.getService().simulateTrainingChallenge()
                    .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
                        @Override
                        public void onSuccess(Response<Void> response) {
                            // The challenges screen opens only after the simulation succeeds; on
                            // error, only the progress indicator is removed.
                            dismissProgress();
                            startActivity(new Intent(TrainingMapActivity.this,
                                    ChallengesActivity.class));
                        }

                        @Override
                        public void onError(Throwable t) {
                            dismissProgress();
                        }
                    }));
        } else {
            if (quest.isDone()) {
                showClaimTutorial();
            } else {
                showIntroTutorial(false);
            }
        }
    }

    @OnClick(R.id.actionbar_attack_item)
    void onAttackClick() {
        playSound(R.raw.menu_special_click);
        // Logs both an event and a screen view under the same name before opening the under-attack
        // screen.
        App.getInstance().logEvent("under_attack");
        App.getInstance().logScreen("under_attack");

        startActivity(new Intent(this, UnderAttackActivity.class));
    }

    /**
     * Records the size of the attacked-fields list as received attacks, with challenges always 0;
     * a null or empty list records zero. Errors leave both the cache and the item untouched.
     */
    private void loadAttacks() {
        addDisposable(ApiClient.getService().getAttackedFields()
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<AttackResponse>>() {
                    @Override
                    public void onSuccess(List<AttackResponse> attackAndChallengeResponses) {
                        if (attackAndChallengeResponses != null &&
                                !attackAndChallengeResponses.isEmpty()) {
                            CacheManager.getInstance()
                                    .setReceivedCounts(attackAndChallengeResponses.size(), 0);
                        } else {
                            CacheManager.getInstance().setReceivedCounts(0, 0);
                        }
                        updateAttackItem();
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                }));
    }

    private void observeAttackChanges() {
        // Every bus emission redraws the attack item on the main thread; the emitted Boolean is
        // ignored.
        addDisposable(AttackRefreshBus.getInstance().observe()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        updateAttackItem();
                    }
                }));
    }

    /**
     * Reads the attack and challenge flags from the cache: with neither set the item is hidden,
     * otherwise an animation is picked. For example, attacks only load "animations/attack.json"
     * with images from "animations/attack".
     */
    private void updateAttackItem() {
        String animationType = null;

        boolean hasAttacks = CacheManager.getInstance().hasAttackReceived();
        boolean hasChallanges = CacheManager.getInstance().hasChallengeReceived();

        if (!hasAttacks && !hasChallanges) {
            actionbar_attack_item.setVisibility(View.GONE);
            return;
        }

        if (hasAttacks && hasChallanges) {
            animationType = "attack_challenge";
        } else if (hasAttacks) {
            animationType = "attack";
        } else {
            animationType = "challenge";
        }

        actionbar_attack_item.setVisibility(View.VISIBLE);
        actionbar_attack_item.setAnimation("animations/" + animationType + ".json");
        actionbar_attack_item.setImageAssetsFolder("animations/" + animationType);
        actionbar_attack_item.playAnimation();
    }

    /**
     * Highlights the quest button, where finished quests are claimed.
     */
    private void showClaimTutorial() {
        TutorialManager.getInstance().createBuilder(this, null)
                .setLayout(R.layout.training_map_claim_quest)
                .viewNoPadding(fab_quest)
                .show();
    }

    @Override
    public void occupyWithConfirmation(Field field, Location location,
            final BaseActivity.OccupyCallback listener) {
        super.occupyWithConfirmation(field, location, new BaseActivity.OccupyCallback() {
            @Override
            public void onFieldResult(Field field) {
                String action = "TAKE_FIELD";

                Quest quest = findQuestByAction(action);
                if (quest != null && quest.isAssigned()) {
                    float left = quest.getTarget() - quest.getAchieved();

                    if (left == 1.0f) {
                        showCompleteDialog((int) quest.getTarget(), quest.getDiamondsReward());
                    } else {
                        runQuestAction(action);
                    }
                }

                loadQuests();

                listener.onFieldResult(field);
            }

            @Override
            public void onMessageResult(String msg) {
                listener.onMessageResult(msg);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Quests are reloaded on every resume, so progress made on other screens shows up in the
        // slots.
        loadQuests();
        updateAttackItem();
        // Before the reveal has finished, the intro tutorial is left for onRefresh to start.
        if (map_holder.getVisibility() == View.VISIBLE) {
            showIntroTutorial(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by a confirmation dialog; the activity finishes only on
        // confirm.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogWithButtons(getString(R.string.confirm_exit_title),
                    getString(R.string.confirm_exit_description),
                    getString(R.string.ok), getString(R.string.action_cancel),
                    true, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog cannot be cancelled; its claim button closes it and then points the player at the
     * quest button. The count is formatted into the message, and the reward is shown as a plain
     * number.
     */
    private void showCompleteDialog(final int count, final int reward) {
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(R.layout.dialog_traning_quest_complete)
                .setCancelable(false)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ((TextView) dialog.findViewById(R.id.training_occupy_complete_text)).setText(
                        getString(R.string.training_occupy_complete_text, count));
                ((TextView) dialog.findViewById(R.id.training_occupy_complete_reward)).setText(
                        String.valueOf(reward));

                dialog.findViewById(R.id.training_occupy_complete_claim).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                showClaimTutorial();
                            }
                        });
            }
        });

        UiUtils.showDialog(dialog);
    }
}

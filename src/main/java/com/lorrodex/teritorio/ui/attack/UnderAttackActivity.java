/*
 * Screen listing attacks on the user's fields and challenges the user has received, reloaded on
 * resume, on swipe and whenever an attack toast arrives. reloadLists clears both lists, fetches
 * the two server lists together with zip, then fills rows through showAttacks and showChallenges
 * and stores the counts in CacheManager, or shows the empty layout. Row callbacks from the view
 * holders arrive in onDefence, onHelp, onRevenge and onPlay, which log events and open other
 * screens or send a help call. Requests are registered with addDisposable, and loadDisposable
 * keeps only the newest list load alive.
 */
package com.lorrodex.teritorio.ui.attack;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.AttackChallengeList;
import com.lorrodex.teritorio.data.models.AttackData;
import com.lorrodex.teritorio.data.models.AttackResponse;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;
import com.lorrodex.teritorio.ui.widget.GoldView;

import io.reactivex.functions.BiFunction;
import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;

public class UnderAttackActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, AttackViewHolder.AttackViewListener,
        ChallengeReceivedViewHolder.ChallengeViewListener {

    /**
     * These fields are filled by ButterKnife.bind in onCreate through
     * UnderAttackActivity_ViewBinding, which assigns them directly, so they must not be private.
     */
    @BindView(R.id.actionbar_gold_item) GoldView goldItemView;
    @BindView(R.id.attack_progress) View progressView;
    @BindView(R.id.attack_empty_layout) View emptyLayout;
    @BindView(R.id.empty_title) TextView emptyTitleView;
    @BindView(R.id.attack_swipe_refresh) SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.attack_attacks_header) View attackHeader;
    @BindView(R.id.attack_attacks_count) TextView attacksCount;
    @BindView(R.id.attack_attacks_list) ViewGroup attacksList;

    @BindView(R.id.attack_challenges_header) View challengesHeader;
    @BindView(R.id.attack_challenges_count) TextView challengesCount;
    @BindView(R.id.attack_challenges_list) ViewGroup challengesList;

    /**
     * Keeps the build-defence tutorial to once per activity instance, even though reloadLists runs
     * on every resume and refresh.
     */
    private boolean tutorialShown;

    /**
     * The list load in flight, disposed when a newer load starts.
     */
    private io.reactivex.disposables.Disposable loadDisposable;

    /**
     * Only appends one row per attack, so attacksList must already be empty (reloadLists clears it).
     * The clan flag is computed once for all rows; a null user or a null clan both count as not a
     * member.
     */
    private void showAttacks(List<AttackResponse> attacks) {
        // The header was hidden by reloadLists; the count is the list size, so three attacks show
        // "3".
        attackHeader.setVisibility(View.VISIBLE);
        attacksCount.setText(String.valueOf(attacks.size()));

        // One transformation is shared by every row rather than built per row.
        AvatarTransformation avatarTransformation = new AvatarTransformation(this);

        final User user = CacheManager.getInstance().getUser();
        final boolean isUserClanMember = user != null && user.getClan() != null;

        for (AttackResponse response : attacks) {
            // Inflating against the list with attachToRoot false gives the row the list's layout
            // params; addView below is what attaches it.
            View view = getLayoutInflater().inflate(R.layout.item_attack, attacksList, false);
            new AttackViewHolder(view, this).showAttack(response, avatarTransformation, isUserClanMember);
            attacksList.addView(view);
        }
    }

    /**
     * Works like showAttacks for received challenges: it expects challengesList to be empty and
     * appends one row per challenge.
     */
    private void showChallenges(List<Challenge> challenges) {
        challengesHeader.setVisibility(View.VISIBLE);
        challengesCount.setText(String.valueOf(challenges.size()));

        for (Challenge response : challenges) {
            View view = getLayoutInflater().inflate(R.layout.item_received_challenge, challengesList, false);
            new ChallengeReceivedViewHolder(view, this).showChallenge(this, response);
            challengesList.addView(view);
        }
    }

    private void reloadLists() {
        // Everything is cleared before the load because showAttacks and showChallenges only
        // append; without this, rows from the previous load would pile up with the new ones.
        attackHeader.setVisibility(View.GONE);
        attacksList.removeAllViews();

        challengesHeader.setVisibility(View.GONE);
        challengesList.removeAllViews();

        emptyLayout.setVisibility(View.GONE);

        // During a swipe refresh the swipe spinner already shows progress, so the full progress
        // view appears only for resume or toast-triggered loads.
        if (!swipeRefreshLayout.isRefreshing()) {
            progressView.setVisibility(View.VISIBLE);
        }

        final Single<List<AttackResponse>> attacksObservable = ApiClient.getService().getAttackedFields();
        final Single<List<Challenge>> challengesObservable = ApiClient.getService().getChallengesAsChallengee();

        // Disposing the previous load stops its callbacks, so a slow earlier response cannot add
        // rows after this reload has cleared the lists.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // zip emits only when both requests succeed, and an error from either one goes to onError,
        // so a partial result is never shown.
        addDisposable(loadDisposable = Single.zip(attacksObservable, challengesObservable,
                new BiFunction<List<AttackResponse>, List<Challenge>, AttackChallengeList>() {
                    @Override
                    public AttackChallengeList apply(List<AttackResponse> attacks, List<Challenge> challenges) throws Exception {
                        return new AttackChallengeList(attacks, challenges);
                    }
                }).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<AttackChallengeList>() {
            @Override
            public void onSuccess(AttackChallengeList response) {
                // Both spinners are hidden, whichever one was shown.
                progressView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                // A null response, or one with neither attacks nor challenges, falls to the empty
                // layout and zero counts.
                if (response != null && response.hasAnything()) {

                    if (response.hasAttacks()) {
                        showAttacks(response.getAttacks());
                    }

                    if (response.hasChallenges()) {
                        showChallenges(response.getChallenges());
                    }

                    // The tutorial points at the first attack row, so it must run after
                    // showAttacks has filled attacksList.
                    if (CacheManager.getInstance().isTrainingMode()) {
                        showBuildDefenceTutorial();
                    }

                    // The counts are cached here; the empty branch writes 0, 0 so that older
                    // counts do not linger.
                    CacheManager.getInstance().setReceivedCounts(response.getAttackCount(), response.getChallengeCount());

                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    CacheManager.getInstance().setReceivedCounts(0, 0);
                }
            }

            @Override
            public void onError(Throwable e) {
                progressView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // After an error the lists stay cleared and the empty layout stays hidden, so only
                // the error is shown.
                showNetworkError(e);
            }
        }));
    }

    /**
     * The flag is set before checking for a row, so if the first load has no attack row or no
     * build-defence button, the tutorial is not tried again on later loads.
     */
    private void showBuildDefenceTutorial() {
        if (tutorialShown) {
            return;
        }
        tutorialShown = true;

        if (attacksList.getChildCount() > 0) {
            // Only the button inside the first attack row is used as the anchor.
            View buildDefenceButton = attacksList.getChildAt(0).findViewById(R.id.attack_build_defence);
            if (buildDefenceButton != null) {
                TutorialManager.getInstance().createBuilder(this, null)
                        .setLayout(R.layout.tutorial_arrow_on_anchor)
                        .setAnchor(buildDefenceButton, getResources()
                                .getDimensionPixelOffset(R.dimen.margin_medium))
                        .show();
            }
        }
    }

    @Override
    public void onRefresh() {
        reloadLists();
    }

    /**
     * An attack toast that arrives while this screen is open also reloads the lists, so the new
     * attack appears.
     */
    @Override
    protected void showAttackToast(AttackData attack) {
        super.showAttackToast(attack);
        reloadLists();
    }

    @Override
    public void onDefence(AttackResponse attack) {
        App.getInstance().trackEvent("under_attack_def");
        App.getInstance().logEvent("under_attack_build_defense");
        playClickSound();
        // A null attack or field is ignored, after the event tracking and the sound have already
        // run.
        if (attack != null && attack.getField() != null) {
            openFieldSingle(attack.getField());
        }
    }

    @Override
    public void onPlay(Challenge challenge) {
        App.getInstance().logEvent("under_attack_challenge_kickback");
        // The reward video path is taken only when daily rewards remain and it is the user's turn
        // to start; otherwise the challenge opens directly with false.
        if (CacheManager.getInstance().hasDailyRewardLeft() && challenge.isUserTurnToStart(CacheManager.getInstance().getUser())) {
            showChallengeAttemptRewardVideo(challenge);
        } else {
            openChallenge(challenge, false);
        }
    }

    @Override
    public void onHelp(AttackResponse attack) {
        App.getInstance().trackEvent("under_attack_clan");
        App.getInstance().logEvent("under_attack_clan_help");
        playClickSound();
        if (attack != null) {
            // Without an attacker there is no id to send the call to, so it returns before showing
            // progress.
            if (attack.getAttacker() == null) {
                return;
            }

            showProgress();

            addDisposable(ApiClient.getService()
                    .sendCall(attack.getAttacker().getId(), "CALL_FOR_HELP")
                    .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
                        @Override
                        public void onError(Throwable e) {
                            // dismissProgress runs on both outcomes, so the dialog opened by
                            // showProgress is closed either way.
                            dismissProgress();
                            showNetworkError(e);
                        }

                        @Override
                        public void onSuccess(final Response<Void> response) {
                            dismissProgress();
                            // A non-2xx reply still arrives in onSuccess, so isSuccessful
                            // separates a sent call from a server error passed to handleError.
                            if (response.isSuccessful()) {
                                showToast(getString(R.string.attack_clan_help_sent));
                            } else {
                                handleError(response);
                            }
                        }
                    }));
        }
    }

    @Override
    public void onRevenge(AttackResponse attack) {
        App.getInstance().trackEvent("under_attack_rev");
        App.getInstance().logEvent("under_attack_revenge");
        playClickSound();
        // Revenge opens the attacker's profile rather than starting anything on this screen.
        if (attack != null && attack.getAttacker() != null) {
            openUserProfile(attack.getAttacker().getId());
        }
    }

    @OnClick(R.id.attacks_back)
    void onBackClick() {
        playBackSound();
        finish();
    }

    @OnClick(R.id.actionbar_gold_item)
    void onBuyGoldClick() {
        playClickSound();
        openPurchase();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attacks);
        ButterKnife.bind(this);

        goldItemView.setup(CacheManager.getInstance().getUser());
        emptyTitleView.setText(R.string.attacks_active_empty);

        // Opening the screen clears the stored message map and cancels two notifications by id;
        // getSystemService may return null, hence the check.
        AttackDataStore.getInstance().clear();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(3);
            notificationManager.cancel(6);
        }

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
    }

    @Override
    protected void onResume() {
        // Loading on every resume keeps the lists current after returning from a field, profile or
        // challenge screen.
        super.onResume();
        reloadLists();
    }
}

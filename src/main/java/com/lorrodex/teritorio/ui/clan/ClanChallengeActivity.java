/*
 * Shows the current clan's latest challenge. onResume fetches challenge info from the API.
 * Depending on whether a challenge exists, has started, or has a pending match request, the screen
 * switches between score-and-pairs content, a status message with an optional action button, and a
 * search animation. Every load first calls hideContent, so each display method starts from a blank
 * screen and turns on only what it needs. The cached user decides whether loading happens at all,
 * whether admin actions appear, and which side the pairs adapter treats as its own. While resumed,
 * an event stream triggers reloads, and the reward amount is fetched once at creation.
 */
package com.lorrodex.teritorio.ui.clan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.data.models.ClanChallenge;
import com.lorrodex.teritorio.data.models.ClanChallengeInfo;
import com.lorrodex.teritorio.data.models.ClanChallengeUserPair;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.data.util.TimeUtils;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.clan.adapter.ClanChallengePairsAdapter;
import com.lorrodex.teritorio.ui.widget.AvatarTransformation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

import retrofit2.Response;

public class ClanChallengeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ClanChallengePairsAdapter.AttackListener {
    /**
     * Latest challenge from the most recent successful load. It stays null until one arrives,
     * which onAttack checks before launching anything.
     */
    private ClanChallenge challenge;
    private ClanChallengePairsAdapter pairsAdapter;
    /**
     * Event subscription made in each onResume and disposed in onPause, so update events only
     * trigger reloads while the screen is in front.
     */
    private Disposable subscription;
    /**
     * Cached user, read once in onCreate. If it is null or has no clan, the screen shows only the
     * not-a-member prompt and skips challenge loading on resume.
     */
    private User user;

    @BindView(R.id.clan_challenge_history)
    View historyButton;
    @BindView(R.id.clan_challenge_history_label)
    View historyLabel;
    @BindView(R.id.clan_challenge_left_clan)
    View leftClanContainer;

    @BindView(R.id.clan_challenge_pair_list)
    RecyclerView pairListView;
    @BindView(R.id.clan_challenge_progress)
    View progressView;
    @BindView(R.id.clan_challenge_refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.clan_challenge_reward_container)
    View rewardContainer;
    @BindView(R.id.clan_challenge_reward_amount)
    TextView rewardView;
    @BindView(R.id.clan_challenge_right_clan)
    View rightClanContainer;
    @BindView(R.id.clan_challenge_score_container)
    View scoreContainer;
    @BindView(R.id.clan_challenge_search_animation)
    LottieAnimationView searchAnimation;
    @BindView(R.id.clan_challenge_search_overlay)
    View searchOverlay;
    @BindView(R.id.clan_challenge_status_button)
    TextView statusButton;
    @BindView(R.id.clan_challenge_status_container)
    View statusContainer;
    @BindView(R.id.clan_challenge_status_title)
    TextView statusTitleView;
    @BindView(R.id.clan_challenge_time_container)
    View timeContainer;
    @BindView(R.id.clan_challenge_time_value)
    TextView timeView;
    @BindView(R.id.clan_challenge_total_score)
    TextView totalScoreView;

    @SuppressLint("SetTextI18n")
    private void showActiveChallenge() {
        scoreContainer.setVisibility(View.VISIBLE);
        historyLabel.setVisibility(View.VISIBLE);
        historyButton.setVisibility(View.VISIBLE);
        bindClanView(leftClanContainer, challenge.getLeftClan());
        bindClanView(rightClanContainer, challenge.getRightClan());
        if (challenge.isStarted()) {
            // Pull-to-refresh is enabled only here; hideContent disables it again on every reload.
            refreshLayout.setEnabled(true);
            totalScoreView.setText(challenge.getLeftClanPoints() + " : " + challenge.getRightClanPoints());
            if (challenge.getEndDate() != null) {
                // Remaining time in milliseconds. An end 90 minutes away gives 5,400,000, which is
                // formatted and shown. An end already passed gives a negative value, and the time
                // row is hidden.
                long duration = challenge.getEndDate().getMillis() - DateTime.now().getMillis();
                if (duration >= 0) {
                    this.timeView.setText(TimeUtils.formatDuration(duration));
                    this.timeContainer.setVisibility(View.VISIBLE);
                } else {
                    this.timeContainer.setVisibility(View.GONE);
                }
            }
            pairListView.setVisibility(View.VISIBLE);
            List<ClanChallengeUserPair> pairs = challenge.getPairs();
            if (pairs != null) {
                if (user != null) {
                    // Move the current user's pair to the top of the list
                    for (int i = 0; i < pairs.size(); i++) {
                        if (pairs.get(i).isUserParticipant(user)) {
                            // A swap rather than a shift: for [A, B, C] with the user in C, the
                            // result is [C, B, A], so the old first pair takes the user's old
                            // slot. The list returned by getPairs is reordered in place.
                            Collections.swap(pairs, i, 0);
                            break;
                        }
                    }
                    // Left perspective is true only when the user's clan equals the challenge's
                    // left clan; a user without a clan gets false.
                    pairsAdapter.setLeftPerspective(user.getClan() != null && user.getClan().equals(challenge.getLeftClan()));
                }
                pairsAdapter.setPairs(pairs);
                return;
            }
            return;
        }
        // Reached when the challenge is not started. A tie gets the styled text from
        // createScoreSpannable; any other score gets plain "left : right" text.
        if (challenge.getLeftClanPoints() == challenge.getRightClanPoints()) {
            totalScoreView.setText(challenge.createScoreSpannable(), TextView.BufferType.SPANNABLE);
        } else {
            totalScoreView.setText(challenge.getLeftClanPoints() + " : " + challenge.getRightClanPoints());
        }
        // The score stays visible because hideContent cleared it and showNoChallenge does not
        // touch it.
        scoreContainer.setVisibility(View.VISIBLE);
        showNoChallenge();
    }

    private void showNoChallenge() {
        // Only clan admins get the button that opens ClanChallengeRequestActivity; everyone else
        // sees just the message.
        if (user == null || !user.isClanAdmin()) {
            showStatus(getString(R.string.clan_challenge_no_active));
            return;
        }
        showStatusWithAction(getString(R.string.clan_challenge_no_active), getString(R.string.clan_start_challenge), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting the request screen removes this one from the back
                // stack, so back from the new screen does not return here.
                finish();
                startActivity(new Intent(ClanChallengeActivity.this, ClanChallengeRequestActivity.class));
            }
        });
    }

    /**
     * Must run after showActiveChallenge or showNoChallenge, because showStatusWithAction hides
     * the search animation. It replaces the status text, then shows the animation and overlay on
     * top.
     */
    private void showSearching() {
        showStatus(getString(R.string.clan_challenge_active_request));
        searchAnimation.setVisibility(View.VISIBLE);
        searchAnimation.playAnimation();
        searchOverlay.setVisibility(View.VISIBLE);
    }

    private void showNotClanMember() {
        // Clears any earlier content so only the not-a-member prompt remains.
        hideContent();
        showStatusWithAction(getString(R.string.clan_challenge_not_clan_member_title), getString(R.string.clan_challenge_not_clan_member_action), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(ClanChallengeActivity.this, NoClanActivity.class));
            }
        });
    }

    // Reloads the challenge info whenever an update event arrives
    private void subscribeToChallengeUpdates() {
        // Events are delivered on the main thread because loadChallengeInfo touches views; the
        // event string itself is ignored.
        subscription = ClanChallengeEvents.getInstance().observeMessages()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String event) throws Exception {
                        loadChallengeInfo();
                    }
                });
    }

    /**
     * Fills one clan panel by looking up clan_image, clan_team_image, clan_name and clan_team_name
     * inside the given container, so both clan containers must hold views with these ids. The
     * avatar gets a bordered ring transformation. Without a team, the team name and emblem are
     * hidden.
     */
    private void bindClanView(View container, Clan clan) {
        ImageView clanImage = container.findViewById(R.id.clan_image);
        ImageView clanTeamImage = container.findViewById(R.id.clan_team_image);
        TextView clanName = container.findViewById(R.id.clan_name);
        TextView clanTeamName = container.findViewById(R.id.clan_team_name);

        AvatarTransformation transformation = new AvatarTransformation(this);
        transformation.setBorderWidth(this, 2f);
        transformation.setRingWidth(this, 1.5f);
        GlideApp.with(this).load(clan.getIconUrl()).placeholder(R.drawable.avatar_small_default).dontAnimate().transform(transformation).into(clanImage);
        clanName.setText(clan.getName());
        if (clan.getTeam() != null) {
            clanTeamName.setText(clan.getTeam().getName());
            GlideApp.with(this).load(clan.getTeam().getEmblemUrl()).placeholder(R.drawable.t_shirt).dontAnimate().fitCenter().into(clanTeamImage);
            return;
        }
        clanTeamName.setVisibility(View.GONE);
        clanTeamImage.setVisibility(View.GONE);
    }

    private void showStatus(String status) {
        showStatusWithAction(status, null, null);
    }

    /**
     * The button shows only when both label and listener are non-null, but its listener is always
     * replaced, so passing null clears an earlier action. The search animation is hidden on every
     * call.
     */
    private void showStatusWithAction(String status, String actionLabel, View.OnClickListener listener) {
        statusContainer.setVisibility(View.VISIBLE);
        statusTitleView.setText(status);
        if (actionLabel == null || listener == null) {
            statusButton.setVisibility(View.GONE);
        } else {
            statusButton.setVisibility(View.VISIBLE);
            statusButton.setText(actionLabel);
        }
        statusButton.setOnClickListener(listener);
        searchAnimation.setVisibility(View.GONE);
    }

    /**
     * Clears the screen and shows progress, then fetches challenge info. On success with a body,
     * the latest challenge goes through showActiveChallenge, or showNoChallenge if there is none,
     * and a pending request adds the searching view on top. A non-successful response or empty
     * body shows the common error; a failed call shows a network error.
     */
    private void loadChallengeInfo() {
        progressView.setVisibility(View.VISIBLE);
        hideContent();
        addDisposable(ApiClient.getService().getClanChallengeInfo()
                .subscribeWith(new DisposableSingleObserver<Response<ClanChallengeInfo>>() {
                    @Override
                    public void onSuccess(Response<ClanChallengeInfo> response) {
                        progressView.setVisibility(View.GONE);
                        ClanChallengeInfo challengeInfo = response.body();
                        if (response.isSuccessful() && challengeInfo != null) {
                            if (challengeInfo.getLatestChallenge() != null) {
                                challenge = challengeInfo.getLatestChallenge();
                                showActiveChallenge();
                            } else {
                                showNoChallenge();
                            }
                            if (challengeInfo.isRequestActive()) {
                                showSearching();
                                return;
                            }
                            return;
                        }
                        showStatus(getString(R.string.error_common));
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressView.setVisibility(View.GONE);
                        showNetworkError(e);
                    }
                }));
    }

    /**
     * Hides the content views and disables pull-to-refresh. The reward row, clan panels and search
     * animation are left as they are.
     */
    private void hideContent() {
        statusContainer.setVisibility(View.GONE);
        scoreContainer.setVisibility(View.GONE);
        timeContainer.setVisibility(View.GONE);
        historyLabel.setVisibility(View.GONE);
        historyButton.setVisibility(View.GONE);
        pairListView.setVisibility(View.GONE);
        searchOverlay.setVisibility(View.GONE);
        refreshLayout.setEnabled(false);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once because loadChallengeInfo shows its own progress
        // view.
        refreshLayout.setRefreshing(false);
        loadChallengeInfo();
    }

    @Override
    public void onAttack(long localUserId) {
        if (challenge != null) {
            Intent intent = new Intent(this, getUnityActivityClass());
            intent.putExtra("clan_challenge_id", localUserId);
            startActivity(intent);
        }
    }

    @OnClick(R.id.clan_challenge_toolbar_back)
    void onBackClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan_challenge);
        // Binding must come after setContentView so the annotated fields can find their views.
        ButterKnife.bind(this);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(this);
        pairsAdapter = new ClanChallengePairsAdapter(this);
        pairListView.setHasFixedSize(true);
        pairListView.setLayoutManager(new LinearLayoutManager(this));
        pairListView.setAdapter(pairsAdapter);
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider_clan_challenge_pair);
        // The drawable lookup may return null, in which case the list is shown without dividers.
        if (divider != null) {
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, 1);
            ((DividerItemDecoration) itemDecoration).setDrawable(divider);
            pairListView.addItemDecoration(itemDecoration);
        }
        user = CacheManager.getInstance().getUser();
        // A missing user or clan leaves only the not-a-member prompt, and onResume then skips
        // loading challenge info.
        if (user == null || user.getClan() == null) {
            showNotClanMember();
        }

        // The reward is fetched once per creation, for every user, whether a clan member or not.
        loadReward();
    }

    @OnClick(R.id.clan_challenge_history)
    void onHistoryClicked() {
        startActivity(new Intent(this, ClanChallengeHistoryActivity.class));
    }

    @OnClick(R.id.clan_challenge_title)
    void onInfoClicked() {
        showMessageDialog(getString(R.string.clan_challenge_info_dialog_text));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The subscription is null if onPause runs before any onResume; a new one is created on
        // each resume.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same membership check as onCreate, so non-members never request challenge info;
        // the update subscription is made regardless.
        if (user != null && user.getClan() != null) {
            loadChallengeInfo();
        }
        subscribeToChallengeUpdates();
    }

    /**
     * Hides the reward row until the call completes. The row then shows the amount, or "?" when
     * the value is null or the call fails.
     */
    private void loadReward() {
        rewardContainer.setVisibility(View.GONE);
        addDisposable(ApiClient.getService()
                .getClanChallengeReward()
                .subscribeWith(new DisposableSingleObserver<Integer>() {
                            @Override
                            public void onSuccess(Integer response) {
                                rewardContainer.setVisibility(View.VISIBLE);
                                if (response != null) {
                                    rewardView.setText(String.valueOf(response));
                                } else {
                                    rewardView.setText("?");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                rewardContainer.setVisibility(View.VISIBLE);
                                rewardView.setText("?");
                            }
                        }
                ));
    }

}

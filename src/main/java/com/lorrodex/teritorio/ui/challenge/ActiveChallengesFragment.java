/*
 * Lists the current user's challenges. onCreateView binds the views, sets up the list with an
 * adapter that calls back into this fragment, then calls loadChallenges. loadChallenges fetches
 * three lists from the API and joins them in order. On success it fills the adapter or shows the
 * empty layout, and reports the count to the host, which must be a ChallengesActivity. In training
 * mode it points a tutorial arrow at the first received challenge where it is the challengee's
 * turn. A tap on a row either opens the challenge or, when a daily reward remains and it is the
 * user's turn to start, shows a reward video first.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.BaseFragment;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;

import io.reactivex.functions.BiFunction;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class ActiveChallengesFragment extends BaseFragment implements ActiveChallengeAdapter.OnChallengeClickListener {
    @BindView(R.id.challenges_progress)
    View progressView;

    @BindView(R.id.challenge_header)
    View headerView;

    @BindView(R.id.challenges_list)
    RecyclerView recyclerView;

    @BindView(R.id.challenges_empty)
    View emptyLayout;

    @BindView(R.id.empty_message)
    TextView emptyMessage;

    private ActiveChallengeAdapter adapter;

    /**
     * Lets the tutorial be attempted at most once per fragment instance, whether or not it ends up
     * showing.
     */
    private boolean tutorialShown;

    private void showTutorial(List<Challenge> challenges) {
        if (tutorialShown) {
            return;
        }
        // Set before the checks below, so a missing user or no matching row still uses up the
        // single attempt.
        tutorialShown = true;

        User currentUser = CacheManager.getInstance().getUser();
        if (currentUser == null) {
            return;
        }

        for (int i = 0; i < challenges.size(); i++) {
            Challenge challenge = challenges.get(i);

            // Only challenges the current user received count; the first one where it is the
            // challengee's turn gets the arrow, and the loop stops there.
            if (!currentUser.equals(challenge.getChallengee())) {
                continue;
            }

            if (challenge.isChallengeeTurn()) {
                final int position = i;
                // Posted with a 300 ms delay on the list; findViewHolderForAdapterPosition returns
                // null for a row that is not laid out or is off-screen, and then nothing is shown.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached during the delay, and getActivity
                        // and getResources below need it attached.
                        if (!isAdded()) {
                            return;
                        }

                        ActiveChallengeAdapter.ChallengeHolder holder = (ActiveChallengeAdapter.ChallengeHolder) recyclerView.findViewHolderForAdapterPosition(position);
                        if (holder == null) {
                            return;
                        }

                        // The arrow is anchored on the row's action view, offset by the medium
                        // margin.
                        TutorialManager.getInstance()
                                .createBuilder(getActivity(), null)
                                .setLayout(R.layout.tutorial_arrow_on_anchor)
                                .setAnchor(holder.actionView, getResources().getDimensionPixelOffset(R.dimen.margin_medium))
                                .show();
                    }
                }, 300);
                break;
            }
        }
    }

    private void loadChallenges() {
        // Shown before the request starts; both the success path and the error path hide it again.
        progressView.setVisibility(View.VISIBLE);

        // Active challenges (sent, then received) come first, then finished ones. A null list from
        // any source counts as empty.
        BiFunction<List<Challenge>, List<Challenge>, List<Challenge>> concatLists =
                new BiFunction<List<Challenge>, List<Challenge>, List<Challenge>>() {
                    @Override
                    public List<Challenge> apply(List<Challenge> list1, List<Challenge> list2) throws Exception {
                        List<Challenge> ret = new ArrayList<>();

                        if (list1 != null) {
                            ret.addAll(list1);
                        }

                        if (list2 != null) {
                            ret.addAll(list2);
                        }

                        return ret;
                    }
                };
        // The inner zip waits for the sent and received lists and the outer zip adds the finished
        // list; all three must succeed, and a failure in any goes to onError.
        addDisposable(Single.zip(Single.zip(ApiClient.getService().getChallengesAsChallenger(),
                        ApiClient.getService().getChallengesAsChallengee(), concatLists),
                ApiClient.getService().getFinishedChallenges(), concatLists)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<Challenge>>() {
            @Override
            public void onSuccess(List<Challenge> challenges) {
                progressView.setVisibility(View.GONE);

                // A null or empty result shows the empty layout and leaves the header hidden.
                if (challenges == null || challenges.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                    adapter.setChallenges(challenges);

                    if (CacheManager.getInstance().isTrainingMode()) {
                        showTutorial(challenges);
                    }
                }

                // Guarded because the result can arrive after the fragment has left its activity;
                // a null result reports a count of 0.
                if (getActivity() != null) {
                    ((ChallengesActivity) getActivity()).showActiveChallengeCount(challenges != null ? challenges.size() : 0);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                progressView.setVisibility(View.GONE);
                handleError(throwable);

            }
        }));
    }

    @Override
    public void onChallengeSelected(Challenge challenge) {
        if (getActivity() == null) {
            return;
        }

        // Opens the challenge directly when no daily reward is left or it is not the user's turn
        // to start; otherwise the reward video is shown, and the host must also be a BaseActivity.
        if (!CacheManager.getInstance().hasDailyRewardLeft() || !challenge.isUserTurnToStart(CacheManager.getInstance().getUser())) {
            ((ChallengesActivity) getActivity()).openChallenge(challenge, false);
            return;
        }

        ((BaseActivity) getActivity()).showChallengeAttemptRewardVideo(challenge);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenges_active, container, false);
        ButterKnife.bind(this, view);

        // Tells RecyclerView the list's own size does not change when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new ActiveChallengeAdapter(this);
        recyclerView.setAdapter(adapter);

        // The shared empty layout's title is hidden here, so only the message shows.
        view.findViewById(R.id.empty_title).setVisibility(View.GONE);
        emptyMessage.setText(R.string.challenges_active_empty);

        // Runs on every view creation, so a recreated view fetches the lists again.
        loadChallenges();

        return view;
    }
}

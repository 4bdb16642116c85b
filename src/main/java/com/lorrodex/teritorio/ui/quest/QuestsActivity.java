/*
 * Shows the user's quests with their gold and diamond totals, loads them from the API and lets the
 * user claim rewards for finished quests. onCreate fills the totals from the cached user, wires
 * the adapter and pull-to-refresh, then calls loadQuests, which replaces totals and rows with
 * server values. The adapter reports claim clicks through onClaimClicked, which plays an animation
 * and reloads after a successful claim. In training mode, read once from CacheManager, the
 * purchase taps do nothing and finished quests move to the top with an arrow on the first claim
 * button. Claiming the last remaining quest opens the training transition screen.
 */
package com.lorrodex.teritorio.ui.quest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Quest;
import com.lorrodex.teritorio.data.models.QuestInfo;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.tutorial.TrainingTransitionActivity;
import com.lorrodex.teritorio.ui.tutorial.TutorialManager;
import com.lorrodex.teritorio.ui.widget.FormatTextView;
import com.lorrodex.teritorio.ui.widget.GoldView;

import java.util.Collections;
import java.util.Comparator;

import io.reactivex.observers.DisposableSingleObserver;
import retrofit2.Response;

public class QuestsActivity extends BaseActivity implements QuestsAdapter.QuestClaimListener {

    @BindView(R.id.quests_refresh)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.quests_list)
    RecyclerView listView;
    @BindView(R.id.quests_diamonds)
    FormatTextView diamondsView;
    @BindView(R.id.quests_gold)
    GoldView goldView;
    @BindView(R.id.quests_progress)
    View progressView;
    @BindView(R.id.quests_claim_animation)
    LottieAnimationView claimAnimation;
    @BindView(R.id.quests_title)
    TextView titleView;
    @BindView(R.id.quests_description)
    TextView descriptionView;

    private QuestsAdapter adapter;
    /**
     * Read once in onCreate; it gates the purchase taps, the sorting of the list and what follows
     * a claim.
     */
    private boolean trainingMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quests);
        ButterKnife.bind(this);
        trainingMode = CacheManager.getInstance().isTrainingMode();
        if (trainingMode) {
            titleView.setText(R.string.training_quests_title);
            descriptionView.setText(R.string.training_quests_description);
        }
        adapter = new QuestsAdapter(this);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh empties the list and hides its own spinner at once, since loadQuests
        // shows progressView while it loads.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.clearQuests();
                refreshLayout.setRefreshing(false);
                loadQuests();
            }
        });
        // Cached totals are shown first so they are not blank while the request runs; loadQuests
        // overwrites them with the server's values.
        User user = CacheManager.getInstance().getUser();
        if (user != null) {
            goldView.setup(user);
            diamondsView.setText(String.valueOf(user.getDiamonds()));
        }
        loadQuests();
    }

    private void loadQuests() {
        progressView.setVisibility(View.VISIBLE);
        // The subscription is handed to addDisposable from BaseActivity. Both outcomes hide
        // progressView again.
        addDisposable(ApiClient.getService().getQuestInfo()
                .subscribeWith(new DisposableSingleObserver<QuestInfo>() {
                    @Override
                    public void onSuccess(QuestInfo questInfo) {
                        progressView.setVisibility(View.GONE);
                        if (questInfo != null) {
                            goldView.setupValue(String.valueOf(questInfo.getTokens()));
                            diamondsView.setText(String.valueOf(questInfo.getDiamonds()));

                            // Sorting happens before setQuests so the adapter receives the
                            // reordered list. It also clears the next-quest date, so the training
                            // list has no countdown row.
                            if (trainingMode && questInfo.getUserQuests() != null) {
                                sortAndHighlightClaim(questInfo);
                            }

                            adapter.setQuests(questInfo.getUserQuests(), questInfo.getNextQuestDate());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressView.setVisibility(View.GONE);
                        showNetworkError(e);
                    }
                }));
    }

    @OnClick
    void onBackClicked() {
        finish();
    }

    @OnClick
    void onBuyDiamondsClick() {
        // In training mode these taps do nothing, not even the click sound.
        if (!trainingMode) {
            playClickSound();
            openPurchase();
        }
    }

    @OnClick
    void onBuyGoldClick() {
        if (!trainingMode) {
            playClickSound();
            openPurchase();
        }
    }

    private void openTrainingTransition() {
        Intent intent = new Intent(this, TrainingTransitionActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the current task, so
        // pressing back cannot return to the quest list.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void sortAndHighlightClaim(QuestInfo info) {
        info.setNextQuestDate(null);
        // Done quests go first. Collections.sort is stable, so order within each group is kept: [A
        // open, B done, C open] becomes [B, A, C].
        Collections.sort(info.getUserQuests(), new Comparator<Quest>() {
            @Override
            public int compare(Quest o1, Quest o2) {
                if (o1.isDone() == o2.isDone()) return 0;
                return o1.isDone() ? -1 : 1;
            }
        });
        // The 300 ms delay gives the RecyclerView time to lay out the rows set just after this
        // call; if row 0 is still not laid out, the lookup returns null and no arrow is shown. The
        // claim button is visible only for a done quest, so the arrow appears only when the top
        // quest is done.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                QuestsAdapter.QuestsViewHolder questView = (QuestsAdapter.QuestsViewHolder)
                        listView.findViewHolderForAdapterPosition(0);
                if (questView != null && questView.claimView != null &&
                        questView.claimView.getVisibility() == View.VISIBLE) {
                    TutorialManager.getInstance().createBuilder(QuestsActivity.this, null)
                            .setLayout(R.layout.tutorial_arrow_on_anchor)
                            .setAnchor(questView.claimView, getResources().getDimensionPixelOffset(R.dimen.margin_medium))
                            .show();
                }
            }
        }, 300);
    }

    @Override
    public void onClaimClicked(Quest quest) {
        showProgress();

        addDisposable(ApiClient.getService().claimQuestReward(quest.getId())
                .subscribeWith(new DisposableSingleObserver<Response<Void>>() {

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showNetworkError(e);
                    }

                    @Override
                    public void onSuccess(Response<Void> response) {
                        dismissProgress();
                        if (response.isSuccessful()) {
                            // The count is read before loadQuests reloads. In training mode there
                            // is no countdown row, so it equals the number of quests. With 1, the
                            // user just claimed the last one and leaves for the transition screen.
                            // With more, the list reloads and the back-button tutorial follows 2
                            // seconds later.
                            int itemsCount = adapter.getItemCount();
                            if (trainingMode && itemsCount == 1) {
                                openTrainingTransition();
                            } else {
                                playClaimAnimation();
                                loadQuests();
                                if (trainingMode && itemsCount > 1) {
                                    progressView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showBackButtonTutorial();
                                        }
                                    }, 2000);
                                }
                            }
                        } else {
                            // A response outside 2xx goes to handleError, and the list is not
                            // reloaded.
                            handleError(response);
                        }
                    }
                }));
    }

    private void playClaimAnimation() {
        claimAnimation.setVisibility(View.VISIBLE);
        // The listener removes itself when the animation ends, so repeated claims do not pile up
        // listeners.
        claimAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
           @Override
           public void onAnimationEnd(Animator animation) {
               claimAnimation.setVisibility(View.GONE);
               claimAnimation.removeAnimatorListener(this);
           }
        });
        claimAnimation.playAnimation();
    }

}

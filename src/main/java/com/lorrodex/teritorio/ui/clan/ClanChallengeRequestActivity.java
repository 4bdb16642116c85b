/*
 * Lets a clan member pick a challenge size and exactly that many clanmates, then sends the chosen
 * ids as a clan challenge request. onCreate reads the cached user's clan, then loadCounts and
 * loadMembers run side by side: the count options set the limit passed to the members adapter,
 * while member pages fill the list as the user scrolls. The adapter's listener callbacks come back
 * here to open the pair-history popup, update the selection counter and enable the start button.
 * The list stays invisible until count options arrive, and page, countOptions and countIndex are
 * shared by all these callbacks.
 */
package com.lorrodex.teritorio.ui.clan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.ClanChallengeUserPair;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.clan.adapter.ClanChallengeMembersAdapter;
import com.lorrodex.teritorio.ui.widget.PopupWindowBuilder;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

import retrofit2.Response;

public class ClanChallengeRequestActivity extends BaseActivity implements ClanChallengeMembersAdapter.MemberClickListener {
    @BindView(R.id.clan_challenge_member_list)
    SuperRecyclerView listView;

    @BindView(R.id.clan_challenge_request_button)
    TextView startButton;
    @BindView(R.id.clan_challenge_request_count_container)
    View countContainer;
    @BindView(R.id.clan_challenge_request_selected_count)
    TextView countView;
    @BindView(R.id.clan_challenge_request_member_status)
    TextView memberStatusView;

    /**
     * Id of the cached user's clan, set once in onCreate and used for every member page request.
     */
    private long clanId;
    private ClanChallengeMembersAdapter membersAdapter;
    /**
     * Next member page to fetch, starting at 1; it grows only after a non-empty page, so a failed
     * request leaves the number unchanged for the next load.
     */
    private int page;

    /**
     * Allowed challenge sizes from the server; null until loadCounts succeeds with a non-empty
     * list.
     */
    private List<Integer> countOptions;
    /**
     * Position in countOptions of the chosen size; the arrow buttons move it with wrap-around.
     */
    private int countIndex;

    /**
     * Loads the current page of clan members. Page 1 replaces the adapter's users, so a null or
     * empty first page replaces them too. Later pages append only when non-empty. An empty page or
     * an error ends paging through onPagingEnded.
     */
    private void loadMembers() {
        addDisposable(ApiClient.getService().searchClanMembers(clanId, null, page)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<User>>() {
                    @Override
                    public void onSuccess(List<User> clanUsers) {
                        boolean hasItems = clanUsers != null && !clanUsers.isEmpty();
                        if (page == 1) {
                            membersAdapter.setUsers(clanUsers);
                        } else {
                            if (hasItems) {
                                membersAdapter.appendUsers(clanUsers);
                            }
                        }
                        // The adapter is attached on the first response only; later responses call
                        // listView.showRecycler() on the attached list.
                        if (listView.getAdapter() == null) {
                            listView.setAdapter(membersAdapter);
                        } else {
                            listView.showRecycler();
                        }
                        // For example, a 10-item first page moves page to 2; if page 2 then comes
                        // back empty, onPagingEnded(2) hides the spinners but does not show the
                        // empty view.
                        if (hasItems) {
                            page++;
                        } else {
                            onPagingEnded(page);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends paging the same way as an empty page, so a failure on page
                        // 1 also shows the empty view.
                        onPagingEnded(page);
                    }
                }));
    }

    /**
     * Applies the chosen count. The adapter gets it through setMaxSelected, the counter reads
     * "0 of count", and start stays disabled until onSelectionChanged sees exactly count ids.
     */
    private void showSelectedCount() {
        // With options [2, 4, 6] and countIndex 1, the adapter's limit and the shown size become
        // 4.
        int count = countOptions.get(countIndex);
        membersAdapter.setMaxSelected(count);
        countView.setText(String.valueOf(count));
        memberStatusView.setText(getString(R.string.clan_challenge_request_participant_counter, 0, count));
        startButton.setEnabled(false);
    }

    /**
     * Builds one row per pair, showing both usernames as "left | right" plus the score, and shows
     * them in a titled popup beside the tapped member row; a missing user leaves its side of that
     * text empty.
     */
    @SuppressLint("SetTextI18n")
    private void showPairHistory(User user, List<ClanChallengeUserPair> pairs, View targetView) {
        playClickSound();

        LinearLayout containerView = new LinearLayout(this);
        containerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        containerView.setOrientation(LinearLayout.VERTICAL);

        for (ClanChallengeUserPair pair : pairs) {
            View historyView = getLayoutInflater().inflate(
                    R.layout.item_pair_history, containerView, false);
            TextView participantsView = historyView.findViewById(R.id.pair_history_participants);
            TextView scoreView = historyView.findViewById(R.id.pair_history_score);

            participantsView.setText((pair.getLeftUser() != null ? pair.getLeftUser().getUsername() : "") +
                    " | " + (pair.getRightUser() != null ? pair.getRightUser().getUsername() : ""));
            scoreView.setText(pair.getScoreString());
            // Tied is the default colour and stays when neither side's clan equals the selected
            // user's clan.
            scoreView.setTextColor(ContextCompat.getColor(this, R.color.score_tied));

            // colour the score from the point of view of the selected user's clan
            if (pair.getLeftUser() != null && pair.getLeftUser().getClan() != null &&
                    pair.getLeftUser().getClan().equals(user.getClan())) {
                scoreView.setTextColor(ContextCompat.getColor(this,
                        pair.isLeftWinner() ? R.color.score_win : R.color.score_lose));
            } else {
                if (pair.getRightUser() != null && pair.getRightUser().getClan() != null &&
                        pair.getRightUser().getClan().equals(user.getClan())) {
                    scoreView.setTextColor(ContextCompat.getColor(this,
                            pair.isRightWinner() ? R.color.score_win : R.color.score_lose));
                }
            }

            containerView.addView(historyView);
        }

        PopupWindowBuilder builder = new PopupWindowBuilder(this);
        builder.setTitle(getString(R.string.clan_challenge_pair_history_title, user.getUsername()));
        builder.setCustomView(containerView);

        PopupWindow popupWindow = builder.build();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int[] targetLocation = new int[2];
        targetView.getLocationInWindow(targetLocation);
        // With Gravity.BOTTOM the y offset counts up from the bottom, so the popup's bottom edge
        // lines up with the target's bottom; e.g. a 1920 px display and a target at top 800 with
        // height 100 give y = 1020. The x offset is the target's right edge, so the popup opens to
        // its right.
        int y = metrics.heightPixels - targetLocation[1] - targetView.getHeight();
        popupWindow.showAtLocation(targetView, Gravity.BOTTOM | Gravity.LEFT, targetLocation[0] + targetView.getWidth(), y);
    }

    /**
     * Hides the size picker until the server returns at least one option; a null, empty or failed
     * response leaves both the picker and the member list hidden.
     */
    private void loadCounts() {
        countContainer.setVisibility(View.GONE);
        addDisposable(ApiClient.getService().getClanChallengeCountOptions()
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<Integer>>() {
                    @Override
                    public void onSuccess(List<Integer> counts) {
                        if (counts != null && !counts.isEmpty()) {
                            countContainer.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            countOptions = counts;
                            countIndex = 0;
                            showSelectedCount();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {}
                }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan_challenge_request);

        ButterKnife.bind(this);

        // Without a cached user in a clan there is no member list to show, so the screen closes at
        // once.
        User user = CacheManager.getInstance().getUser();
        if (user != null && user.getClan() != null) {
            clanId = user.getClan().getId();
            page = 1;

            membersAdapter = new ClanChallengeMembersAdapter(this, this);
            // Kept invisible until loadCounts succeeds, so no member can be tapped before a size
            // limit exists.
            listView.setVisibility(View.INVISIBLE);
            listView.getRecyclerView().setHasFixedSize(true);
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setupMoreListener(new com.malinskiy.superrecyclerview.OnMoreListener() {
                @Override
                public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                    // fewer than 10 loaded items means there is no further page
                    if (overallItemsCount < 10) {
                        listView.hideMoreProgress();
                    } else {
                        loadMembers();
                    }
                }
            }, 1);

            loadCounts();
            loadMembers();
        } else {
            finish();
        }
    }

    @OnClick
    void onNextCountClicked() {
        // Steps forward and wraps: with three options, index 2 goes back to 0.
        countIndex = countIndex == countOptions.size() - 1 ? 0 : countIndex + 1;
        showSelectedCount();
    }

    @OnClick
    void onPreviousCountClicked() {
        // Steps back and wraps: index 0 goes to the last option, index 2 of three.
        countIndex = countIndex == 0 ? countOptions.size() - 1 : countIndex - 1;
        showSelectedCount();
    }

    @OnClick
    void onCloseClicked() {
        finish();
    }

    @Override
    public void onMemberClick(User user, View targetView) {
        // Fetches the tapped member's past pair results; the popup opens only for a non-empty
        // list, and progress is dismissed on every outcome.
        showProgress();
        addDisposable(ApiClient.getService().getClanChallengePairResults(user.getId())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<ClanChallengeUserPair>>() {
                    @Override
                    public void onSuccess(List<ClanChallengeUserPair> pairs) {
                        dismissProgress();
                        if (pairs != null && !pairs.isEmpty()) {
                            showPairHistory(user, pairs, targetView);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                    }
                }));
    }

    @OnClick
    void onStartClick() {
        showProgress();
        // Sends the ids the adapter holds as selected; the button is enabled only while their
        // count equals the chosen size.
        addDisposable(ApiClient.getService().requestClanChallenges(membersAdapter.getSelectedIds())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
                    @Override
                    public void onSuccess(Response<Void> response) {
                        dismissProgress();
                        if (response.isSuccessful()) {
                            // Finishing this screen before opening the challenge screen keeps it
                            // out of the back stack.
                            finish();
                            startActivity(new Intent(ClanChallengeRequestActivity.this, ClanChallengeActivity.class));
                        } else {
                            handleError(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showNetworkError(e);
                    }
                }));
    }

    @Override
    public void onSelectionChanged(List<Long> ids) {
        // Listener callback on each selection change; e.g. 3 ids against a limit of 4 fill the
        // counter with 3 and 4 and keep start disabled until a fourth is picked.
        int count = ids.size();
        int max = countOptions.get(countIndex);
        startButton.setEnabled(count == max);
        memberStatusView.setText(getString(R.string.clan_challenge_request_participant_counter, count, max));
    }

    /**
     * Reaching here on page 1 means no members were loaded, so the empty view is shown; on later
     * pages only the spinners are hidden.
     */
    protected void onPagingEnded(int page) {
        if (page == 1) {
            listView.getEmptyView().setVisibility(View.VISIBLE);
        }
        listView.hideMoreProgress();
        listView.hideProgress();
    }

    @Override
    public void onCancel() {
        // Shows a short notice that the maximum number of members is already selected; the text is
        // a fixed, untranslated string.
        Toast.makeText(this, "Max members selected", Toast.LENGTH_SHORT).show();
    }

}

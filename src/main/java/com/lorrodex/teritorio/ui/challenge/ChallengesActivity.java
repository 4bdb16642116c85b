/*
 * Shows a two-page pager of active challenges and challenge history, a row of numbered dots for
 * the user's remaining daily challenges, and buttons to find a challenge or start training.
 * onCreate reads the cached user, builds the dots and links the tab views to the pager both ways,
 * so a tab click moves the pager and a swipe highlights the tab. Returning from the challenge
 * finder (request code 656), or receiving an unfinished challenge result, calls reloadChallenges.
 * That method replaces the pager adapter and fetches the user again, then writes the user back to
 * the cache and recolors the dots.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;

import io.reactivex.observers.DisposableSingleObserver;

import retrofit2.Response;

public class ChallengesActivity extends BaseActivity {

    @BindView(R.id.profile_challenge_active)
    TextView challengeActive;
    @BindView(R.id.profile_challenge_daily_container)
    ViewGroup challengeDailyContainer;
    @BindView(R.id.challenges_tab_container)
    ViewGroup tabsContainer;
    @BindView(R.id.challenges_pager)
    ViewPager viewPager;

    private User currentUser;

    /**
     * Page 0 is active challenges and every other position is history. getCount fixes the pager at
     * two pages, which matches the index used by the showHistoryFirst extra.
     */
    private static class ChallengesPagerAdapter extends FragmentStatePagerAdapter {
        ChallengesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new ActiveChallengesFragment() : new ChallengeHistoryFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @OnClick(R.id.challenges_back)
    void onBackClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_challenges);
        ButterKnife.bind(this);

        viewPager.setAdapter(new ChallengesPagerAdapter(getSupportFragmentManager()));

        // currentUser must be set before the dot methods run, because both read its daily limit
        // and count.
        currentUser = CacheManager.getInstance().getUser();
        addDailyDots();
        updateDailyDots();

        // With the showHistoryFirst extra the screen opens on page 1. The tab is also selected
        // directly, because setting the current item before the page-change listener below is
        // registered does not call selectTab.
        if (getIntent().getBooleanExtra("showHistoryFirst", false)) {
            selectTab(1);
            viewPager.setCurrentItem(1);
        } else {
            selectTab(0);
        }

        // Every child of the tab container is made visible and is mapped by its index to the pager
        // page with the same number.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            child.setVisibility(View.VISIBLE);
            // Copied into a final local so the anonymous listener can capture the loop index.
            final int position = i;
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                    selectTab(position);
                }
            });
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    /**
     * Marks only the tab at position as selected and clears the rest. A position outside the child
     * range clears every tab.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    @OnClick(R.id.challenges_find)
    void onFindChallengeClick() {
        // Remaining challenges for today. For example, a limit of 3 and a count of 3 gives 0, so
        // the limit message is shown instead of opening the finder.
        int diffLimit = currentUser.getChallengesDailyLimit() - currentUser.getChallengesDailyCount();
        if (diffLimit > 0) {
            // onActivityResult matches 656 and calls reloadChallenges on return, whatever the
            // result code.
            startActivityForResult(new Intent(this, ChallengeSwipeActivity.class), 656);
        } else {
            showMessageDialog(getString(R.string.challenges_limit_reached));
        }
    }

    @OnClick(R.id.challenges_training)
    void onChallengeTrainingClick() {
        App.getInstance().trackEvent("challenge_training");
        Intent intent = new Intent(this, getUnityActivityClass());
        intent.putExtra("challenge_training", true);
        startActivity(intent);
    }

    @Override
    protected void handleChallengeResult(Challenge challenge) {
        // Unfinished challenges only refresh the lists and the user. Finished ones go to the base
        // class handling.
        if (!challenge.isFinished()) {
            reloadChallenges();
            return;
        }
        super.handleChallengeResult(challenge);
    }

    /**
     * Inflates one numbered dot per daily challenge, labeled from 1 up, and appends them without
     * clearing the container. For example, a limit of 7 yields only dots 1 to 5, because the loop
     * returns at index 5.
     */
    private void addDailyDots() {
        // At most five dots are shown
        for (int i = 0; i < currentUser.getChallengesDailyLimit(); i++) {
            if (i == 5) {
                return;
            }

            TextView dot = (TextView) getLayoutInflater().inflate(R.layout.item_challenge_dot, challengeDailyContainer, false);
            dot.setText(String.valueOf(i + 1));
            challengeDailyContainer.addView(dot);
        }
    }

    private void updateDailyDots() {
        // Dots are rebuilt only while fewer than five exist and the child count differs from the
        // daily limit.
        if (challengeDailyContainer.getChildCount() < 5 &&
                (challengeDailyContainer.getChildCount() != currentUser.getChallengesDailyLimit())) {
            // Clearing first keeps addDailyDots from appending a second set of dots after the
            // existing ones.
            challengeDailyContainer.removeAllViews();
            addDailyDots();
        }

        // Dots whose index is below the remaining count are drawn active. For example, limit 5 and
        // count 2 give diff 3, so dots 0 to 2 are active and dots 3 and 4 are not. A diff of zero
        // or less makes every dot inactive.
        int diff = currentUser.getChallengesDailyLimit() - currentUser.getChallengesDailyCount();
        for (int i = 0; i < challengeDailyContainer.getChildCount(); i++) {
            challengeDailyContainer.getChildAt(i)
                    .setBackgroundResource(i < diff ? R.drawable.ic_challenge_dot_active : R.drawable.ic_challenge_dot);
        }
    }

    /**
     * Fetches the current user. Only a successful response replaces currentUser, updates the cache
     * and redraws the dots. Errors and unsuccessful responses leave the old user and dots in
     * place.
     */
    private void loadUser() {
        addDisposable(ApiClient.getService().getMe()
                .subscribeWith(new
 DisposableSingleObserver<Response<User>>() {
                    @Override
                    public void onSuccess(Response<User> response) {
                        if (response.isSuccessful()) {
                            currentUser = response.body();
                            CacheManager.getInstance().setUser(currentUser);
                            updateDailyDots();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));
    }

    public void reloadChallenges() {
        // Setting a new adapter makes the pager request its pages from that adapter again.
        viewPager.setAdapter(new ChallengesPagerAdapter(getSupportFragmentManager()));
        loadUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reload runs before the super call and regardless of the result code. Other request
        // codes go straight to the base class.
        if (requestCode == 656) {
            reloadChallenges();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Formats count into the active-challenges string and makes the label visible; nothing else in
     * this activity shows it.
     */
    public void showActiveChallengeCount(int count) {
        challengeActive.setText(getString(R.string.challenges_active, count));
        challengeActive.setVisibility(View.VISIBLE);
    }
}

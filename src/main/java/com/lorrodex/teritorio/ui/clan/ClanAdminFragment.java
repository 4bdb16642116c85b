/*
 * Admin view of a clan. It adds to the shared clan header a pager of members, invites and requests
 * pages, a settings button for the owner or a leave button for other admins, and a challenge
 * button whose target depends on a server check. The pager and the row of tab views stay in step
 * both ways: tapping a tab moves the pager, and a page change reselects the tab. Settings are
 * edited in an activity started for result with request code 1. Its returned clan replaces the
 * field and the arguments, then the header, tabs and pager are rebuilt.
 */
package com.lorrodex.teritorio.ui.clan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.ui.map.MapActivity;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;

import retrofit2.Response;

public class ClanAdminFragment extends ClanBaseFragment {

    @BindView(R.id.clan_pager)
    ViewPager viewPager;

    @BindView(R.id.clan_tab_container)
    ViewGroup tabsContainer;
    @BindView(R.id.clan_settings)
    View settingsButton;
    @BindView(R.id.clan_leave_button)
    View leaveButton;

    @BindView(R.id.clan_challenge_button)
    TextView challengeButton;

    /**
     * Set by the active-challenge check to true when that call answered with a successful HTTP
     * status. It decides which activity the challenge button opens.
     */
    private boolean challengeStarted;

    /**
     * The clan is stored under "clan", which the base fragment reads back in onCreate, along with
     * the flag that opens the requests tab.
     */
    public static ClanAdminFragment newInstance(Clan clan, boolean showRequests) {
        Bundle args = new Bundle();
        args.putParcelable("clan", clan);
        args.putBoolean("show_requests", showRequests);
        ClanAdminFragment fragment = new ClanAdminFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Page order must match the order of the tab views in tabsContainer, because a tap on tab i
     * calls setCurrentItem(i).
     */
    private class ClanAdminPagerAdapter extends FragmentPagerAdapter {

        ClanAdminPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return ClanMembersFragment.newInstance(clan.getId());
            } else if (position == 1) {
                return ClanInvitesFragment.newInstance(clan.getId());
            } else {
                return ClanRequestsFragment.newInstance(clan.getId());
            }
        }

        @Override
        public int getCount() {
            // Only invitation-only clans get the invites and requests pages. Otherwise the count
            // is 1, so getItem is only asked for position 0, the members page.
            return clan.isInvitationOnly() ? 3 : 1;
        }
    }

    /**
     * Selects only the child at index and deselects all the others. The analytics event depends on
     * index: 1 sends the invite event and 2 sends the request event.
     */
    private void selectTab(int index) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            final View tab = tabsContainer.getChildAt(i);
            if (i != index) {
                tab.setSelected(false);
                // Analytics
                if (index == 1) {
                    App.getInstance().trackEvent("clan_tab_invite");
                } else if (index == 2) {
                    App.getInstance().trackEvent("clan_tab_request");
                }
            } else {
                tab.setSelected(true);
            }
        }
    }

    /**
     * For an invitation-only clan, every tab is shown and given a listener that moves the pager.
     * Otherwise every tab after the first is hidden and no click listeners are set. Showing tabs
     * explicitly means rerunning this after settings change restores tabs that an earlier call
     * hid.
     */
    private void setupTabs() {
        if (clan.isInvitationOnly()) {
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                final View tab = tabsContainer.getChildAt(i);
                tab.setVisibility(View.VISIBLE);
                // A final local copy, so each anonymous listener captures its own tab index rather
                // than the loop variable.
                final int index = i;
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                        selectTab(index);
                    }
                });
            }
        } else {
            for (int i = 1; i < tabsContainer.getChildCount(); i++) {
                tabsContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Calls the leave endpoint. On success the map activity is started with CLEAR_TOP, which
     * removes the activities above an existing map instance. On error only the progress is
     * dismissed and the user stays on this screen.
     */
    private void deleteClan() {
        showProgress();
        addDisposable(ApiClient.getService().leaveClan()
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                    }

                    public void onLeft(Response<Void> response) {
                        dismissProgress();
                        Intent intent = new Intent(getContext(), MapActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onLeft((Response<Void>) o);
                    }
                }));
    }

    /**
     * The button stays hidden until the check answers. A successful Response marks the challenge
     * as running, and a non-2xx reply sets it false and shows the start label. A network error
     * shows the button with its current label and leaves challengeStarted unchanged.
     */
    private void loadChallengeState() {
        challengeButton.setVisibility(View.GONE);
        addDisposable(ApiClient.getService().checkActiveClanChallenge()
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                    @Override
                    public void onError(Throwable e) {
                        challengeButton.setVisibility(View.VISIBLE);
                    }

                    public void onChallengeLoaded(Response<Void> response) {
                        challengeStarted = response.isSuccessful();
                        challengeButton.setText(challengeStarted ? R.string.clan_check_challenge : R.string.clan_start_challenge);
                        challengeButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onChallengeLoaded((Response<Void>) o);
                    }
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the settings activity started in onSettingsClick.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            clan = data.getParcelableExtra("clan");
            // Update clan values
            if (clan != null) {
                // Writes the edited clan back into the arguments so a recreated fragment reads the
                // new values in onCreate.
                getArguments().putParcelable("clan", clan);
                bindClan();
                setupTabs();
                selectTab(0);
                // A new adapter is needed because getCount depends on the invitation-only flag,
                // which settings may have changed.
                viewPager.setAdapter(new ClanAdminPagerAdapter(getChildFragmentManager()));
            }
        }
    }

    @OnClick
    public void onChallengeStartClick() {
        Intent intent = challengeStarted ?
                new Intent(getContext(), ClanChallengeActivity.class) :
                new Intent(getContext(), ClanChallengeRequestActivity.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clan_admin, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Keeps up to two pages on each side of the current one alive, so all three tab fragments
        // stay loaded while switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ClanAdminPagerAdapter(getChildFragmentManager()));

        // Show settings if owner or leave if admin
        View root = CacheManager.getInstance().getUser().isClanOwner() ? settingsButton : leaveButton;
        // Only one of the two buttons is made visible here; the other keeps the visibility set in
        // the layout.
        root.setVisibility(View.VISIBLE);

        setupTabs();

        // Index 2 is the requests page, which exists only for invitation-only clans because
        // getCount returns 1 for the others.
        if (getArguments() != null && getArguments().getBoolean("show_requests", false)) {
            selectTab(2);
            viewPager.setCurrentItem(2);
        } else {
            tabsContainer.getChildAt(0).setSelected(true);
        }
        loadChallengeState();
        return view;
    }

    @OnClick
    void onLeaveClick() {
        // The leave request runs only after the user confirms in the dialog.
        showConfirmDialog(getString(R.string.clan_leave_title), null, getString(R.string.clan_leave_action), getString(R.string.action_cancel), true, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                App.getInstance().trackEvent("clan_leave_admin");
                deleteClan();
            }
        });
    }

    /**
     * The binding class calls this from the pager's page-selected callback, so tab highlighting
     * follows swipes.
     */
    @OnPageChange
    void onPageSelected(int index) {
        selectTab(index);
    }

    @OnClick
    void onSettingsClick() {
        playClickSound();
        Intent intent = new Intent(getContext(), ClanSettingsActivity.class);
        intent.putExtra("clan", clan);
        // Code 1 ties back to onActivityResult, which expects the updated clan in the "clan"
        // extra.
        startActivityForResult(intent, 1);
    }
}

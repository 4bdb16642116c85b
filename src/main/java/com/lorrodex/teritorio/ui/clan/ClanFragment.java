/*
 * Shows one clan with its member list and a button to join, request to join, or leave it. The clan
 * comes from the "clan" argument; onCreate decides from the cached user whether the user is a
 * member and whether the button appears at all, and onCreateView either labels it for leaving or
 * asks the server whether a join request is pending. A successful join or leave flips isMember,
 * refreshes the clan and the cached user, and reloads the member list. Every successful action
 * also sets an OK result carrying whether the clan is invitation-only.
 */
package com.lorrodex.teritorio.ui.clan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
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
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.data.models.ClanRequest;
import com.lorrodex.teritorio.data.models.User;

import io.reactivex.Single;

import retrofit2.Response;

public class ClanFragment extends ClanBaseFragment {

    @BindView(R.id.clan_member_toggle)
    protected TextView toggleButton;

    /**
     * Whether the cached user belongs to this clan; flipped after each successful direct join or
     * leave.
     */
    private boolean isMember;
    /**
     * Whether the toggle button is shown at all; decided once in onCreate.
     */
    private boolean canToggle;

    /**
     * Stores the clan as a parcelable argument under the key "clan".
     */
    public static ClanFragment newInstance(Clan clan) {
        Bundle args = new Bundle();
        args.putParcelable("clan", clan);
        ClanFragment fragment = new ClanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Refetches the clan so the screen shows its current state, then stores it, or null after
     * leaving, as the cached user's clan before rebinding; a null response or an error leaves the
     * cache and screen unchanged.
     */
    private void updateMembership(final boolean member) {
        addDisposable(ApiClient.getService().getClan(clan.getId())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Clan>() {
                    @Override
                    public void onSuccess(Clan clan) {
                        if (clan != null) {
                            ClanFragment.this.clan = clan;
                            User user = CacheManager.getInstance().getUser();
                            user.setClan(member ? ClanFragment.this.clan : null);
                            CacheManager.getInstance().setUser(user);

                            bindClan();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));
    }

    private void loadJoinRequestState() {
        // The button starts disabled under the join label and is enabled only once the server
        // answers.
        toggleButton.setText(R.string.clan_join);
        toggleButton.setEnabled(false);
        addDisposable(ApiClient.getService().getClanRequestStatus(clan.getId())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<ClanRequest>() {
                    @Override
                    public void onSuccess(ClanRequest clanRequest) {
                        // No request on record means the user may ask to join; an existing one
                        // keeps the button disabled under the pending label.
                        if (clanRequest == null) {
                            toggleButton.setEnabled(true);
                        } else {
                            toggleButton.setText(R.string.clan_request_pending);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the request status is unknown, and joining is enabled anyway.
                        toggleButton.setEnabled(true);
                    }
                }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User user = CacheManager.getInstance().getUser();
        isMember = user.isMemberOfClan(clan);
        // non-members may only join clans of their favourite team
        canToggle = isMember || (user.getFavouriteTeam() != null && clan.getTeam() != null &&
                user.getFavouriteTeam().getId() == clan.getTeam().getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clan, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Added only when absent, so a restored child fragment is not duplicated.
        if (getChildFragmentManager().findFragmentById(R.id.clan_fragment) == null) {
            ClanMembersFragment fragment = ClanMembersFragment.newInstance(clan.getId());
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.clan_fragment, fragment)
                    .commit();
        }

        if (canToggle) {
            if (isMember) {
                toggleButton.setText(R.string.clan_leave_button);
            } else {
                loadJoinRequestState();
            }
        } else {
            // A non-member whose favourite team does not match, or where either team is missing,
            // gets no button at all.
            toggleButton.setVisibility(View.GONE);
        }

        return view;
    }

    @OnClick
    void onMemberToggleClick() {
        showProgress();

        Single<Response<Void>> action;
        // Invitation-only clans get a join request instead of a direct join.
        if (isMember) {
            action = ApiClient.getService().leaveClan();
        } else {
            App.getInstance().trackEvent("clan_join");
            action = clan.isInvitationOnly() ?
                    ApiClient.getService().requestToJoinClan(clan.getId()) :
                    ApiClient.getService().joinClan(clan.getId());
        }
        addDisposable(action.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
            @Override
            public void onSuccess(Response<Void> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    // A join request does not make the user a member, so isMember stays false and
                    // the button stays disabled under the pending label.
                    if (clan.isInvitationOnly() && !isMember) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content),
                                R.string.clan_request_sent, Snackbar.LENGTH_LONG).show();
                        App.getInstance().logEvent("clan_request");
                        toggleButton.setText(R.string.clan_request_pending);
                        toggleButton.setEnabled(false);
                    } else {
                        // For a direct join or a leave: e.g. a member leaving ends with isMember
                        // false, the join label, the cached user's clan set to null, and a fresh
                        // member list.
                        isMember = !isMember;
                        toggleButton.setText(isMember ? R.string.clan_leave_button : R.string.clan_join);
                        updateMembership(isMember);

                        // Replacing the child fragment reloads the members so the change shows in
                        // the list.
                        ClanMembersFragment fragment = ClanMembersFragment.newInstance(clan.getId());
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.clan_fragment, fragment)
                                .commit();
                    }
                    // The result is set on every successful action, so the calling screen sees it
                    // whenever this one later closes.
                    Intent intent = new Intent();
                    intent.putExtra("invitation_only", clan.isInvitationOnly());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                } else {
                    // A non-success response goes to handleResponse, while network failures go to
                    // handleError.
                    handleResponse(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
                handleError(e);
            }
        }));
    }

}

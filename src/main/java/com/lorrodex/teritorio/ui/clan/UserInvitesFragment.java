/*
 * Lists the user's pending clan invitations page by page and lets the user accept one, decline it
 * or view its clan from a popup. Accepting calls the API, saves the clan as the user's clan in
 * CacheManager, finishes the host screen and opens the clan screen. Declining removes the entry
 * from the adapter on success. Both actions show a progress indicator that both callbacks dismiss,
 * and non-2xx replies and errors go to the base class handlers. Pages load once from onCreateView
 * and then on scroll, with page tracking the next one to ask for.
 */
package com.lorrodex.teritorio.ui.clan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.ClanInvitation;
import com.lorrodex.teritorio.ui.BaseFragment;
import com.lorrodex.teritorio.ui.clan.adapter.UserInvitationAdapter;
import com.lorrodex.teritorio.ui.clan.adapter.ClanListBaseAdapter;
import com.lorrodex.teritorio.ui.widget.PopupWindowBuilder;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

import retrofit2.Response;

public class UserInvitesFragment extends BaseFragment implements ClanListBaseAdapter.ClanClickListener<ClanInvitation> {
    @BindView(R.id.clan_invites_list) SuperRecyclerView listView;
    @BindView(R.id.empty_title) TextView emptyTitle;
    @BindView(R.id.empty_message) TextView emptyMessage;
    private UserInvitationAdapter adapter;
    /**
     * Next 1-based page to request; advanced only after a non-empty page.
     */
    private int page;

    public UserInvitesFragment() {
        this.page = 1;
    }

    private void acceptInvite(final ClanInvitation invitation) {
        this.showProgress();
        // The invitation is identified by both its clan's id and its own id. Because the call
        // returns a Response, HTTP failures arrive in onSuccess and are sorted by isSuccessful.
        addDisposable(ApiClient.getService().acceptClanInvitation(invitation.getClan().getId(), invitation.getId()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
            @Override
            public void onSuccess(Response<Void> response) {
                UserInvitesFragment.this.dismissProgress();
                if (response.isSuccessful()) {
                    // The host is finished before the clan screen starts, so going back from the
                    // clan screen does not return to this list.
                    UserInvitesFragment.this.getActivity().finish();
                    // Stores the accepted clan as the user's clan in the shared cache.
                    CacheManager.getInstance().setUserClan(invitation.getClan());
                    Intent intent = new Intent(UserInvitesFragment.this.getContext(), ClanActivity.class);
                    intent.putExtra("clan", invitation.getClan());
                    UserInvitesFragment.this.startActivity(intent);
                } else {
                    // Non-2xx replies go to the base class, and the list is left unchanged.
                    UserInvitesFragment.this.handleResponse(response);
                }

            }

            @Override
            public void onError(Throwable err) {
                UserInvitesFragment.this.dismissProgress();
                UserInvitesFragment.this.handleError(err);
            }
        }));
    }

    private void declineInvite(final ClanInvitation invitation) {
        this.showProgress();
        this.addDisposable(ApiClient.getService().denyClanInvitation(invitation.getClan().getId(), invitation.getId()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
            @Override
            public void onSuccess(Response<Void> response) {
                UserInvitesFragment.this.dismissProgress();
                if (response.isSuccessful()) {
                    // Only the declined entry leaves the list, and no reload follows.
                    UserInvitesFragment.this.adapter.removeInvitation(invitation);
                } else {
                    UserInvitesFragment.this.handleResponse(response);
                }

            }

            @Override
            public void onError(Throwable err) {
                UserInvitesFragment.this.dismissProgress();
                UserInvitesFragment.this.handleError(err);
            }
        }));
    }

    public static UserInvitesFragment newInstance() {
        return new UserInvitesFragment();
    }

    private void loadInvites() {
        addDisposable(ApiClient.getService().getClanInvitations(page).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<ClanInvitation>>() {
            @Override
            public void onSuccess(List<ClanInvitation> invitations) {
                // Only non-empty pages reach the adapter. An empty or failed page goes to
                // showEmptyState, which stops the loading spinners.
                if (invitations != null && !invitations.isEmpty()) {
                    // Page 1 replaces the adapter's data and later pages append. For example,
                    // after pages 1 and 2 succeed, page is 3 and the next scroll request fetches
                    // page 3.
                    if (UserInvitesFragment.this.page == 1) {
                        UserInvitesFragment.this.adapter.setInvitations(invitations);
                    } else {
                        UserInvitesFragment.this.adapter.addInvitations(invitations);
                    }

                    // The adapter is attached when the first non-empty page arrives.
                    if (UserInvitesFragment.this.listView.getAdapter() == null) {
                        UserInvitesFragment.this.listView.setAdapter(UserInvitesFragment.this.adapter);
                    }

                    ++UserInvitesFragment.this.page;
                } else {
                    UserInvitesFragment.this.showEmptyState();
                }

            }

            @Override
            public void onError(Throwable err) {
                // A failed load is treated like an empty one. page is not advanced, so another
                // more request asks for the same page.
                UserInvitesFragment.this.showEmptyState();
            }
        }));
    }

    private void showEmptyState() {
        // The empty view appears only when nothing has loaded yet; after page 1, an empty page
        // just marks the end of the list.
        if (this.page == 1) {
            this.listView.getEmptyView().setVisibility(View.VISIBLE);
        }

        this.listView.hideMoreProgress();
        this.listView.hideProgress();
    }

    @Override
    public void onItemClick(View view, final ClanInvitation item) {
        // The popup's title is the clan name, and each option plays the click sound before it
        // acts.
        PopupWindowBuilder builder = new PopupWindowBuilder(this.getContext());
        builder.setTitle(item.getClan().getName());
        builder.addOption(R.string.clan_user_option_accept_invite, new PopupWindowBuilder.OnOptionClickListener() {
            @Override
            public void onClick() {
                UserInvitesFragment.this.playClickSound();
                UserInvitesFragment.this.acceptInvite(item);
            }
        });
        builder.addOption(R.string.clan_user_option_decline_invite, new PopupWindowBuilder.OnOptionClickListener() {
            @Override
            public void onClick() {
                UserInvitesFragment.this.playClickSound();
                UserInvitesFragment.this.declineInvite(item);
            }
        });
        builder.addOption(R.string.clan_user_option_view_clan, new PopupWindowBuilder.OnOptionClickListener() {
            @Override
            public void onClick() {
                UserInvitesFragment.this.playClickSound();
                Intent intent = new Intent(UserInvitesFragment.this.getContext(), ClanActivity.class);
                intent.putExtra("clan", item.getClan());
                UserInvitesFragment.this.startActivity(intent);
            }
        });
        builder.show(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clan_user_invites, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The adapter is created before the first load, because that load's callback writes into
        // it.
        this.adapter = new UserInvitationAdapter(this.getContext(), this);
        this.emptyTitle.setText(R.string.clan_user_invites_empty_title);
        this.listView.getRecyclerView().setHasFixedSize(true);
        this.listView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // Fewer than a full page loaded means there is nothing more to fetch
                if (overallItemsCount < 10) {
                    UserInvitesFragment.this.listView.hideMoreProgress();
                } else {
                    UserInvitesFragment.this.loadInvites();
                }

            }
        }, 1);
        this.loadInvites();
        return view;
    }
}

/*
 * Shows a clan's pending invitations page by page and lets the user cancel one or open the
 * invitee's profile. The invite button starts ClanInviteMembersActivity and passes the ids of the
 * invitees now listed, so those users are left out of its search. Loading runs through the base
 * class: loadData calls loadPage, which reads and advances the shared page counter. When the
 * invite screen returns RESULT_OK for request code 9, the list restarts from page 1.
 */
package com.lorrodex.teritorio.ui.clan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.ClanInvitation;
import com.lorrodex.teritorio.data.util.ArrayUtils;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.clan.adapter.ClanInvitationAdapter;
import com.lorrodex.teritorio.ui.clan.adapter.ClanMembersBaseAdapter;
import com.lorrodex.teritorio.ui.widget.PopupWindowBuilder;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ClanInvitesFragment extends ClanMembersBaseFragment implements ClanMembersBaseAdapter.MemberClickListener<ClanInvitation> {

    private ClanInvitationAdapter adapter;
    /**
     * Next page to fetch; it advances only after a non-empty page arrives.
     */
    private int page = 1;

    /**
     * Collects the invitee ids from the adapter's current list. If the adapter returns null, no
     * "invitedUsers" extra is sent at all.
     */
    @OnClick(R.id.clan_invites_button)
    void onInviteClicked() {
        playClickSound();
        List<ClanInvitation> invitations = adapter.getInvitations();
        List<Long> ids = null;

        if (invitations != null) {
            ids = new ArrayList<>();
            for (ClanInvitation invitation : invitations) {
                ids.add(invitation.getInvitee().getId());
            }
        }

        Intent intent = new Intent(getContext(), ClanInviteMembersActivity.class);
        intent.putExtra("clanId", clanId);
        if (ids != null) {
            intent.putExtra("invitedUsers", ArrayUtils.toArray(ids));
        }
        // Request code 9 is matched in onActivityResult to reload after new invites.
        startActivityForResult(intent, 9);
    }

    @Override
    public void onItemClick(View v, final ClanInvitation invitation) {
        playClickSound();
        PopupWindowBuilder popup = new PopupWindowBuilder(getContext());
        popup.setTitle(invitation.getInvitee().getUsername());
        popup.addOption(R.string.clan_invite_option_cancel, new PopupWindowBuilder.OnOptionClickListener() {
            @Override
            public void onClick() {
                cancelInvite(invitation);
            }
        });
        popup.addOption(R.string.clan_member_option_profile, new PopupWindowBuilder.OnOptionClickListener() {
            @Override
            public void onClick() {
                ((BaseActivity) getActivity()).openUserById(invitation.getInvitee());
            }
        });
        popup.show(v);
    }

    /**
     * Shows the host activity's progress during the delete. On success only the row is removed. A
     * network error goes to handleError, and a non-2xx response goes to handleResponse.
     */
    private void cancelInvite(final ClanInvitation invitation) {
        showProgress();
        addDisposable(ApiClient.getService().deleteClanInvitation(clanId, invitation.getId()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {

            @Override
            public void onError(Throwable e) {
                handleError(e);
                dismissProgress();
            }

            @Override
            public void onSuccess(Response<Void> r) {
                dismissProgress();
                if (r.isSuccessful()) {
                    adapter.removeInvitation(invitation);
                } else {
                    handleResponse(r);
                }
            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset before super.onCreateView, because the base onCreateView immediately calls
        // loadData, which requests the current page.
        page = 1;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is created for each view; it is attached to the list only after the first
        // non-empty page.
        adapter = new ClanInvitationAdapter(getContext(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed, so a cancelled invite screen or another request code does not
        // trigger a reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 9) {
            page = 1;
            loadData();
        }
    }

    @Override
    protected int getEmptyTitleRes() {
        return R.string.clan_invites_empty_title;
    }

    @Override
    protected int getEmptyMessageRes() {
        return R.string.clan_invites_empty_message;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_clan_invites;
    }

    @Override
    protected Disposable loadPage() {
        return ApiClient.getService().getClanInvitationsPage(clanId, page).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<ClanInvitation>>() {
            @Override
            public void onError(Throwable e) {
                onLoadError(page);
            }

            @Override
            public void onSuccess(List<ClanInvitation> clanInvitations) {
                if (clanInvitations == null || clanInvitations.isEmpty()) {
                    onLoadError(page);
                } else {
                    if (page == 1) {
                        adapter.setInvitations(clanInvitations);
                    } else {
                        adapter.appendInvitations(clanInvitations);
                    }
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                    page ++;
                }
            }
        });
    }

    /**
     * The id is stored under "clan_id", which ClanMembersBaseFragment.onCreate reads back.
     */
    public static ClanInvitesFragment newInstance(long clanId) {
        Bundle args = new Bundle();
        args.putLong("clan_id", clanId);
        ClanInvitesFragment fragment = new ClanInvitesFragment();
        fragment.setArguments(args);
        return fragment;
    }
}

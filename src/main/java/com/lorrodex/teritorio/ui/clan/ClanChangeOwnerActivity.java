/*
 * Lets the clan's owner hand ownership to another member and then leave the clan. onCreate reads
 * the clan id from the "clanId" extra and adds the member list fragment once; a member click opens
 * a confirm dialog, and confirming runs changeOwner. That chains the transfer and leave requests
 * into one Single, so one observer handles success, a failed response from either step, or a
 * network error.
 */
package com.lorrodex.teritorio.ui.clan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.clan.adapter.ClanMembersBaseAdapter;
import com.lorrodex.teritorio.ui.map.MapActivity;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import retrofit2.Response;

public class ClanChangeOwnerActivity extends BaseActivity implements ClanMembersBaseAdapter.MemberClickListener<User> {

    /**
     * Taken from the launching intent; -1 when the extra is absent.
     */
    private long clanId;

    private void changeOwner(long userId) {
        App.getInstance().logEvent("clan_leave_owner_change");
        showProgress();
        // The leave request runs only after a successful transfer; a failed transfer response is
        // passed on unchanged, so handleError receives it and no leave request is sent.
        addDisposable(ApiClient.getService().transferClanOwnership(clanId, userId).flatMap(new Function<Response<Void>, SingleSource<Response<Void>>>() {
            @Override
            public SingleSource<Response<Void>> apply(Response<Void> response) throws Exception {
                // once ownership is handed over, leave the clan
                if (response.isSuccessful()) {
                    return ApiClient.getService().leaveClan();
                } else {
                    return Single.just(response);
                }
            }
        }).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
            @Override
            public void onSuccess(Response<Void> response) {
                dismissProgress();
                if (response.isSuccessful()) {
                    // Reaching here means both requests succeeded; CLEAR_TOP returns to an
                    // existing map screen by finishing the screens above it.
                    Intent intent = new Intent(ClanChangeOwnerActivity.this, MapActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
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
    public void onItemClick(View view, final User user) {
        playClickSound();
        // Nothing is sent until the dialog is confirmed; the message names the chosen member.
        showDialogWithButtons(
                getString(R.string.clan_change_owner_title),
                getString(R.string.clan_change_owner_message, user.getUsername()),
                getString(R.string.clan_change_owner_action), getString(R.string.action_cancel), true,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        changeOwner(user.getId());
                    }
                }
        );
    }

    @OnClick
    void onBackClick() {
        playBackSound();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan_change_owner);

        ButterKnife.bind(this);

        clanId = getIntent().getLongExtra("clanId", -1L);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (getSupportFragmentManager().findFragmentById(R.id.clan_members_fragment) == null) {
            ClanOtherMembersFragment fragment = ClanOtherMembersFragment.forClan(clanId);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.clan_members_fragment, fragment)
                    .commit();
        }
    }
}

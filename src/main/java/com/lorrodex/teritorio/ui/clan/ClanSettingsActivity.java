/*
 * Edits an existing clan's name, country, invitation-only type and photo, and offers the owner a
 * way to leave. The update button runs validateAndSubmit, which leads to submit. submit logs one
 * analytics event per changed field and sends a multipart request when a new photo was picked, or
 * a plain update otherwise. On success the returned clan is cached, handed back as the "clan"
 * result extra, and the screen closes. The leave dialog either opens ClanChangeOwnerActivity or
 * deletes the clan and returns to the map.
 */
package com.lorrodex.teritorio.ui.clan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.OnClick;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.ui.map.MapActivity;
import com.lorrodex.teritorio.ui.util.UiUtils;

import io.reactivex.Single;
import io.reactivex.observers.DisposableSingleObserver;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class ClanSettingsActivity extends ClanCRUDActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_clan_settings;
    }

    @Override
    public void submit(String name, Long countryId, boolean isInvitationOnly) {
        showProgress();

        if (photo != null) {
            App.getInstance().logEvent("clan_chng_photo");
        }

        if (!name.equals(clan.getName())) {
            App.getInstance().logEvent("clan_chng_name");
        }

        // Covers all three ways the country can change: a new different id, a newly set id, or a
        // cleared id. For example, null to 5 logs, 5 to null logs, and null to null or 5 to 5 does
        // not.
        if ((countryId != null && !countryId.equals(clan.getCountryId())) || (countryId == null && clan.getCountryId() != null)) {
            App.getInstance().logEvent("clan_chng_country");
        }

        if (isInvitationOnly != clan.isInvitationOnly()) {
            App.getInstance().logEvent("clan_chng_type");
        }

        Single<Response<Clan>> request;
        if (photo != null) {
            MultipartBody.Part photoPart = MultipartBody.Part.createFormData("file", photo.getName(), RequestBody.create(MediaType.parse("image/*"), photo));

            request = ApiClient.getService()
                    .updateClanMultipart(
                            clan.getId(),
                            name,
                            countryId,
                            isInvitationOnly,
                            photoPart
                    );
        } else {
            request = ApiClient.getService()
                    .updateClan(
                            clan.getId(),
                            name,
                            countryId,
                            isInvitationOnly
                    );
        }

        addDisposable(request
                .subscribeWith(new DisposableSingleObserver<Response<Clan>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgress();
                        showNetworkError(throwable);
                    }

                    @Override
                    public void onSuccess(Response<Clan> response) {
                        dismissProgress();

                        // The clan is accepted only when the status is successful and a body was
                        // parsed. Anything else goes to handleError.
                        Clan clan = response.body();
                        if (response.isSuccessful() && clan != null) {
                            CacheManager.getInstance().setUserClan(clan);

                            setResult(Activity.RESULT_OK, new Intent().putExtra("clan", clan));

                            finish();
                        } else {
                            handleError(response);
                        }
                    }
                })
        );
    }

    /**
     * Deletes the clan on the server and goes to the map on success. Network failures and error
     * responses are reported as in submit.
     */
    private void disbandClan() {
        showProgress();
        addDisposable(
                ApiClient.getService()
                        .deleteClan(clan.getId())
                        .subscribeWith(new DisposableSingleObserver<Response<Void>>() {
                            @Override
                            public void onSuccess(Response<Void> response) {
                                dismissProgress();

                                if (response.isSuccessful()) {
                                    openMap();
                                } else {
                                    handleError(response);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissProgress();
                                showNetworkError(e);
                            }
                        })
        );
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes the activities stacked above an existing MapActivity in the
     * task, including this one, instead of adding another map on top.
     */
    public void openMap() {
        Intent intent = new Intent(this, MapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Builds the leave dialog from a layout inflated with no parent, which is why the lint warning
     * is suppressed. Each of the three buttons dismisses the dialog after acting.
     */
    @SuppressLint("InflateParams")
    @OnClick
    void onLeaveClick() {
        playClickSound();

        View root = LayoutInflater.from(this).inflate(R.layout.dialog_clan_leave, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setView(root);

        final AlertDialog dialog = builder.create();

        // Hands the clan id to the owner-change screen under "clanId". This activity stays open
        // beneath it.
        root.findViewById(R.id.clan_leave_new_leader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClanSettingsActivity.this, ClanChangeOwnerActivity.class);
                intent.putExtra("clanId", clan.getId());
                startActivity(intent);

                dialog.dismiss();
            }
        });

        // Logs the disband event before the delete request starts. The dialog closes while the
        // request is still running.
        root.findViewById(R.id.clan_leave_disband).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().logEvent("clan_leave_owner_disband");

                disbandClan();

                dialog.dismiss();
            }
        });

        root.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        UiUtils.showDialog(dialog);
    }

    /**
     * Validation is done in the base class, which calls submit only with accepted values.
     */
    @OnClick
    void onUpdateClicked() {
        playClickSound();
        validateAndSubmit();
    }
}

/*
 * Creates a new clan from the shared form. The create button runs validateAndSubmit, which calls
 * submit with the checked values. A successful response marks the cached user as OWNER of the new
 * clan and opens the clan screen over the map. A 400 reply is shown as a name conflict on the
 * form, and other failures go to the base class error handlers.
 */
package com.lorrodex.teritorio.ui.clan;

import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;

import butterknife.OnClick;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.map.MapActivity;

import io.reactivex.observers.DisposableSingleObserver;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class CreateClanActivity extends ClanCRUDActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_create_clan;
    }

    @OnClick
    void onCreateClicked() {
        playClickSound();
        validateAndSubmit();
    }

    @Override
    public void submit(String name, final Long countryId, final boolean isInvitationOnly) {
        App.getInstance().reportEvent("clan_create");

        showProgress();

        // Stays null when no photo was picked, so the request goes out without an image part.
        MultipartBody.Part photoPart = null;

        if (photo != null) {
            photoPart = MultipartBody.Part.createFormData("file", photo.getName(), RequestBody.create(MediaType.parse("image/*"), photo));
        }

        addDisposable(
                ApiClient.getService()
                        .createClan(
                                name,
                                countryId,
                                isInvitationOnly,
                                photoPart
                        )
                        .subscribeWith(new DisposableSingleObserver<Response<Clan>>() {

                            @Override
                            public void onError(Throwable e) {
                                dismissProgress();
                                showNetworkError(e);
                            }

                            @Override
                            public void onSuccess(Response<Clan> response) {
                                dismissProgress();

                                Clan clan = response.body();
                                if (response.isSuccessful() && clan != null) {
                                    // Updates and re-saves the cached user so that later screens
                                    // see the new role and clan without a refetch.
                                    User user = CacheManager.getInstance().getUser();
                                    user.setClanRole("OWNER");
                                    user.setClan(clan);
                                    CacheManager.getInstance().setUser(user);

                                    App.getInstance().logMessage("Clan created");

                                    Intent mapIntent = new Intent(CreateClanActivity.this, MapActivity.class);
                                    Intent clanIntent = new Intent(CreateClanActivity.this, ClanActivity.class);

                                    clanIntent.putExtra("clan", clan);

                                    // Starts the map with the clan screen on top as a new back
                                    // stack, so pressing back from the new clan leads to the map.
                                    TaskStackBuilder.create(CreateClanActivity.this)
                                            .addNextIntent(mapIntent)
                                            .addNextIntent(clanIntent)
                                            .startActivities();
                                } else if (response.code() == 400) {
                                    // A 400 status is taken to mean the name is already taken. The
                                    // name is focused and selected so it can be retyped directly.
                                    nameInput.requestFocus();
                                    nameInput.selectAll();
                                    nameError.setText(R.string.clan_name_exists);
                                    nameError.setVisibility(View.VISIBLE);
                                } else {
                                    handleError(response);
                                }
                            }
                        })
        );
    }
}

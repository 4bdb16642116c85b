/*
 * Lets a new user pick a club from a carousel of popular teams and starts a registration for it.
 * onCreate binds views, builds the carousel and fetches the teams. A click on a team opens a
 * confirm dialog, and confirming calls chooseTeam. chooseTeam needs a current location: without
 * one it asks for permission or location settings, parks the team in selectedTeam and waits, and
 * handleLocation retries it once a fix arrives. A successful registration is stored in
 * CacheManager before openRegister runs.
 */
package com.lorrodex.teritorio.ui.clubs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.RegistrationRequest;
import com.lorrodex.teritorio.data.models.Team;
import com.lorrodex.teritorio.ui.LocationActivity;
import com.lorrodex.teritorio.ui.login.LoginActivity;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;

import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class ChooseClubActivity extends LocationActivity {

    @BindView(R.id.login_btn)
    TextView login_btn;

    @BindView(R.id.front_list)
    RecyclerView front_list;
    @BindString(R.string.choose_club_confirm)
    String chooseClubConfirmFormat;
    @BindString(R.string.choose_club_confirm_note)
    String chooseClubConfirmNote;
    @BindString(R.string.action_confirm)
    String actionConfirm;

    private TeamsAdapter teamsAdapter;
    /**
     * Team waiting for a location fix; set by chooseTeam when no location is known and cleared if
     * the location progress dialog is dismissed.
     */
    private Team selectedTeam;

    private void setupTeamList() {
        teamsAdapter = new TeamsAdapter(this);
        teamsAdapter.setLayoutMode(1);
        teamsAdapter.setClickListener(new TeamsAdapter.TeamClickListener() {
            @Override
            public void onTeamClicked(final Team team) {
                // The confirm text is the format string filled with the team name, followed by the
                // note on its own line at three quarters of the normal size.
                com.styled.text.StyledTextBuilder description = new com.styled.text.StyledTextBuilder(String.format(Locale.US, chooseClubConfirmFormat, team.getName()))
                        .append("\n" + chooseClubConfirmNote, new RelativeSizeSpan(0.75f));

                new ConfirmDialog.Builder(ChooseClubActivity.this)
                        .setDescription(description)
                        .setConfirmText(actionConfirm)
                        .setCancelable(true)
                        .setListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                chooseTeam(team);
                            }
                        })
                        .show();
            }
        });

        // gallary
        final CarouselLayoutManager carouselLayoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true);
        carouselLayoutManager.setPostLayoutListener(new com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener());
        carouselLayoutManager.setItemPrefetchEnabled(true);
        carouselLayoutManager.setMaxVisibleItems(7);
        front_list.setAdapter(teamsAdapter);
        front_list.setItemViewCacheSize(7);
        front_list.setLayoutManager(carouselLayoutManager);
        front_list.setHasFixedSize(true);
        front_list.addOnScrollListener(new com.azoft.carousellayoutmanager.CenterScrollListener());
    }

    private void loadTeams() {
        addDisposable(ApiClient.getService().getPopularTeams()
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                    @Override
                    public void onError(Throwable throwable) {
                        showNetworkError(throwable);
                    }

                    // Not an override; it is reached only through onSuccess, which casts the raw result
                    // to a response.
                    public void onResponse(Response<List<Team>> response) {
                        if (response.isSuccessful()) {
                            teamsAdapter.setTeams(response.body());
                            // setTeams is followed by a full refresh because the whole team list
                            // is replaced at once.
                            teamsAdapter.notifyDataSetChanged();
                        } else {
                            handleError(response);
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onResponse((Response) o);
                    }
                })

        );
    }

    private void chooseTeam(Team team) {
        App.getTracker().trackEvent("club_chosen");
        // try to setup the location
        if (getCurrentLocation() == null) {
            // Without permission, ask for it; with permission but no fix yet, check that location
            // services are on.
            if (isLocationPermissionMissing()) {
                requestLocationPermission();
            } else {
                checkLocationEnabled(this);
            }

            // Dismissing the progress dialog drops the pending team, so a location that arrives
            // afterwards does not start a registration.
            showLocationProgress(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    selectedTeam = null;
                }
            });

            // save the team to pass the validation
            selectedTeam = team;
            return;
        }

        showProgress();

        String location = formatLocation(getCurrentLocation());

        addDisposable(ApiClient.getService().createTrainingRegistration(team.getId(), location)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgress();
                        showNetworkError(throwable);
                    }

                    public void onResponse(Response<RegistrationRequest> response) {
                        dismissProgress();
                        if (response.isSuccessful()) {
                            // The registration is stored in CacheManager before openRegister runs.
                            CacheManager.getInstance().setRegistrationRequest(response.body());
                            openRegister();
                        } else {
                            handleError(response);
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onResponse((Response) o);
                    }
                }));


    }

    @Override
    protected void initSounds() {
        addSoundId(R.raw.menu_click);
        loadSounds();
    }

    @Override
    protected void handleLocation(Location location) {
        // The base class takes the fix first; then the waiting dialog is closed and a
        // still-pending team goes through chooseTeam again, now with a location available.
        super.handleLocation(location);
        dismissLocationProgress();
        // check if there is a pending team
        if (selectedTeam != null) {
            chooseTeam(selectedTeam);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_club);
        ButterKnife.bind(this);

        App.getTracker().trackScreen("Registration - Choose club");

        // setup login button
        com.styled.text.StyledTextBuilder builder = new com.styled.text.StyledTextBuilder(getString(R.string.login_already_have_account) + " ")
                .append(getString(R.string.action_login), new UnderlineSpan(), new ForegroundColorSpan(Color.parseColor("#aed3ff")));
        // The builder made above underlines and colours only the login action, which follows the
        // plain account question and a space.
        login_btn.setText(builder);

        // The adapter and carousel are set up before loadTeams, because the response callback
        // writes into teamsAdapter.
        setupTeamList();
        loadTeams();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and replaced by an exit confirmation; the activity
        // finishes only when the user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogWithButtons(getString(R.string.confirm_exit_title), getString(R.string.confirm_exit_description),
                    getString(R.string.ok), getString(R.string.action_cancel), true, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The view binding class attaches this to the login button; the annotation itself carries no
     * id.
     */
    @OnClick
    void startLoginActivity() {
        playClickSound();
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Attached by the view binding class to the all-clubs button, opening the per-country club
     * list.
     */
    @OnClick
    void startCountryClubActivity() {
        playClickSound();
        startActivity(new Intent(this, CountryClubActivity.class));
    }
}

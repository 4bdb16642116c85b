/*
 * Lets the user browse clubs country by country and register with one. Countries and the user's
 * own country are fetched together; the pager is then filled, positioned on the user's country and
 * faded in. Selecting a page resets paging and reloads that country's teams. Further pages are
 * requested as the list nears its end, and a page of fewer than five marks the end. Choosing a
 * team is gated on a location fix: a missing fix parks the team in pendingTeam until
 * handleLocation retries it.
 */
package com.lorrodex.teritorio.ui.clubs;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.CountriesAndUserCountry;
import com.lorrodex.teritorio.data.models.Country;
import com.lorrodex.teritorio.data.models.RegistrationRequest;
import com.lorrodex.teritorio.data.models.Team;
import com.lorrodex.teritorio.ui.LocationActivity;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;
import com.lorrodex.teritorio.ui.widget.ZoomOutPageTransformer;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.Single;

import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class CountryClubActivity extends LocationActivity {

    @BindView(R.id.action_bar_title)
    TextView action_bar_title;

    @BindView(R.id.country_list)
    ViewPager country_list;

    @BindView(R.id.team_list)
    SuperRecyclerView team_list;

    private TeamsAdapter teamsAdapter;

    @BindString(R.string.choose_club_confirm)
    String chooseClubConfirmFormat;
    @BindString(R.string.action_confirm)
    String actionConfirm;
    @BindString(R.string.choose_club_confirm_note)
    String chooseClubConfirmNote;

    /**
     * Country whose teams are listed. loadTeams needs it set, and it is set only when the
     * countries response arrives or a page is selected.
     */
    private Country selectedCountry;
    private List<Country> countries;
    private List<Team> teams;

    /**
     * Next page to request, starting at 1. loadTeams advances it only after a full page, and page
     * selection resets it.
     */
    private int currentPage = 1;
    /**
     * In-flight team request, kept so a page change or onDestroy can cancel it.
     */
    private Disposable teamsSubscription;
    /**
     * Team waiting for a location fix; cleared if the location progress dialog is dismissed.
     */
    private Team pendingTeam;

    private void setupTitle() {
        action_bar_title.setText(getString(R.string.choose_club_title));
    }

    private void setupCountryPager() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The negative margin pulls neighbouring pages over the current one: on a 1080 px wide
        // screen pageWidth is 696, so the next page begins 384 px after the current one.
        final int pageWidth = (int) (dm.widthPixels / 1.55);
        country_list.setPageMargin(-pageWidth);
        country_list.setOffscreenPageLimit(3);
        // Hidden until loadCountries has data; it fades in there.
        country_list.setAlpha(0f);

        country_list.setPageTransformer(false, new ZoomOutPageTransformer());

        country_list.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages exist only after loadCountries has filled the adapter from this same list,
                // so countries is set by the time this runs.
                selectedCountry = countries.get(position);
                currentPage = 1;

                // cancel previous load
                if (teamsSubscription != null) {
                    teamsSubscription.dispose();
                }
                // Removing and re-adding the more-listener around loadTeams restarts end-of-list
                // loading for the new country from page 1.
                team_list.removeMoreListener();

                // reload the club list
                loadTeams();
                setupTeamList();
            }
        });
    }

    private void setupTeamList() {
        // Asks for the next page with a threshold of 5 items. Each call reads currentPage, so
        // successive calls request successive pages.
        team_list.setupMoreListener(new com.malinskiy.superrecyclerview.OnMoreListener() {
            @Override
            public void onMoreAsked(int itemsCount, int maxLastVisiblePosition, int currentLastVisiblePosition) {
                loadTeams();
            }
        }, 5);

    }

    private void setupTeamsAdapter() {
        teamsAdapter = new TeamsAdapter(this);
        teamsAdapter.setClickListener(new TeamsAdapter.TeamClickListener() {
            @Override
            public void onTeamClicked(final Team team) {
                // The click sound plays here, and again in chooseTeam once a location is known.
                playClickSound();
                com.styled.text.StyledTextBuilder description = new com.styled.text.StyledTextBuilder(String.format(Locale.US, chooseClubConfirmFormat, team.getName()))
                        .append("\n" + chooseClubConfirmNote, new RelativeSizeSpan(0.75f));

                new ConfirmDialog.Builder(CountryClubActivity.this)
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

        team_list.setAdapter(teamsAdapter);
        team_list.setLayoutManager(new LinearLayoutManager(this));

        setupTeamList();
    }

    private void loadCountries() {
        // zip waits for both requests and combines their responses; if either fails, onError runs
        // and neither response is used.
        addDisposable(Single.zip(
                ApiClient.getService().getCountries(),
                ApiClient.getService().getUserCountry(),
                new BiFunction<Response<List<Country>>, Response<Country>, CountriesAndUserCountry>() {
                    @Override
                    public CountriesAndUserCountry apply(Response<List<Country>> response1, Response<Country> response2) throws Exception {
                        return new CountriesAndUserCountry(response1, response2);
                    }
                })
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                    @Override
                    public void onError(Throwable throwable) {
                        showNetworkError(throwable);
                    }

                    public void onResponse(CountriesAndUserCountry countriesAndUserCountry) {
                        Response<List<Country>> response1 = countriesAndUserCountry.getCountriesResponse();
                        Response<Country> response2 = countriesAndUserCountry.getUserCountryResponse();

                        // A failed or missing user-country response falls back to the first
                        // country. A failed countries response goes to handleError, and the pager
                        // stays hidden.
                        if (response1 != null) {
                            if (response1.isSuccessful()) {
                                countries = response1.body();
                                if (countries != null && countries.size() > 0) {
                                    if (response2 != null && response2.isSuccessful()) {
                                        selectedCountry = response2.body();
                                    } else {
                                        // select the first country
                                        selectedCountry = countries.get(0);
                                    }

                                    // set the index of current country
                                    int currentIndex = countries.indexOf(selectedCountry);
                                    // indexOf relies on Country.equals. If the user's country is
                                    // not in the list, no adapter is set and no teams load, though
                                    // the pager still fades in.
                                    if (currentIndex >= 0) {
                                        // init adapter
                                        country_list.setAdapter(new FragmentPagerAdapter(CountryClubActivity.this.getSupportFragmentManager()) {
                                            @Override
                                            public Fragment getItem(int position) {
                                                // Each page fragment is built on demand from the
                                                // current countries list by position.
                                                return CountriesFragment.newInstance(countries.get(position));
                                            }

                                            @Override
                                            public int getCount() {
                                                return countries.size();
                                            }
                                        });
                                        country_list.setCurrentItem(currentIndex);
                                        // Above index 0 setCurrentItem already loaded the teams through
                                        // onPageSelected; selectedCountry is set by now.
                                        if (currentIndex == 0) loadTeams();
                                    }

                                    // Runs whenever the list is non-empty, fading the pager in
                                    // over 500 ms.
                                    country_list.animate().setDuration(500).alpha(1f);
                                }
                            } else {
                                handleError(response1);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onResponse((CountriesAndUserCountry) o);
                    }
                }));

    }

    private void loadTeams() {
        // Only the first page shows the full progress view; later pages load under the existing
        // rows.
        if (currentPage == 1) {
            team_list.showProgress();
        }

        // Overwrites teamsSubscription, so only the latest request can be cancelled from
        // onPageSelected or onDestroy. selectedCountry must already be set.
        teamsSubscription = ApiClient.getService().getTeams(selectedCountry.getId(), currentPage)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                    @Override
                    public void onError(Throwable throwable) {
                        // On a transport error currentPage is unchanged, so the next more-request
                        // retries the same page.
                        team_list.showRecycler();
                        showNetworkError(throwable);
                    }

                    public void onResponse(Response<List<Team>> response) {
                        if (response.isSuccessful()) {
                            // Page 1 replaces the list and hands it to the adapter. Later pages
                            // append to the list kept in teams, and the full refresh below redraws
                            // the rows.
                            if (currentPage == 1) {
                                // this is the initial load
                                teams = response.body();
                                teamsAdapter.setTeams(teams);
                            } else {
                                teams.addAll(response.body());
                            }

                            // A short page ends paging. For example, page 1 with 5 teams moves
                            // currentPage to 2, and page 2 with 3 teams removes the more-listener
                            // and leaves currentPage at 2.
                            if (response.body().size() < 5) {
                                team_list.removeMoreListener();
                            } else {
                                // increment the page only on no reach the end
                                currentPage++;
                            }

                            teamsAdapter.notifyDataSetChanged();

                            team_list.showRecycler();
                        } else {
                            handleError(response);
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onResponse((Response) o);
                    }
                });
    }

    private void chooseTeam(Team team) {
        App.getTracker().trackEvent("club_chosen");
        // try to setup the location
        if (getCurrentLocation() == null) {
            if (isLocationPermissionMissing()) {
                requestLocationPermission();
            } else {
                checkLocationEnabled(this);
            }

            showLocationProgress(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    pendingTeam = null;
                }
            });

            // save the team to pass the validation
            pendingTeam = team;
            return;
        }

        playClickSound();
        showProgress();

        // %s on a double uses its plain decimal form, so latitude 52.52 and longitude 13.405 give
        // "52.52,13.405" whatever the default locale.
        String location = String.format("%s,%s",
                getCurrentLocation().getLatitude(),
                getCurrentLocation().getLongitude());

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
    protected void handleLocation(Location location) {
        // After the base class takes the fix, the waiting dialog closes and a still-pending team
        // is sent through chooseTeam again.
        super.handleLocation(location);
        dismissLocationProgress();
        // check if there is a pending team
        if (pendingTeam != null) {
            chooseTeam(pendingTeam);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_club);
        ButterKnife.bind(this);

        setupTitle();
        // Pager and adapter are prepared before loadCountries, because its callback fills the
        // pager and may call loadTeams, which writes to teamsAdapter.
        setupCountryPager();
        setupTeamsAdapter();

        loadCountries();
    }

    @Override
    protected void onDestroy() {
        // teamsSubscription is not under addDisposable, so it is disposed here separately.
        if (teamsSubscription != null) {
            teamsSubscription.dispose();
        }
        super.onDestroy();
    }

    @OnClick
    void onHomeClicked() {
        playBackSound();
        finish();
    }
}

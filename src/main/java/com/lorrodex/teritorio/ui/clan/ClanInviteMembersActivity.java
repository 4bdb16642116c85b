/*
 * Lets the user search for users to invite into a clan, by a text query and an optional country
 * filter, and send each one an invitation. Text changes go through a PublishSubject that waits for
 * 500 ms of quiet, then call loadUsers. A new country choice and the list's "more" listener also
 * call loadUsers. These triggers share page, searchQuery and countryId. Results are filtered
 * against invitedUserIds, which starts from the intent's ids and grows with each invite sent here.
 * A successful invite sets RESULT_OK so the calling screen can reload.
 */
package com.lorrodex.teritorio.ui.clan;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Country;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.data.util.ArrayUtils;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.clan.adapter.ClanMembersAdapter;
import com.lorrodex.teritorio.ui.clan.adapter.ClanMembersBaseAdapter;
import com.lorrodex.teritorio.ui.widget.PopupWindowBuilder;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class ClanInviteMembersActivity extends BaseActivity implements ClanMembersBaseAdapter.MemberClickListener<User> {

    @BindView(R.id.clan_invite_members_list) SuperRecyclerView listView;
    @BindView(R.id.empty_title) TextView emptyTitle;

    @BindView(R.id.country_spinner) AppCompatSpinner countrySpinner;
    @BindView(R.id.country_progress) View countryProgress;

    /**
     * Receives every text change from onSearch; subscribeToSearch turns the debounced values into
     * loads.
     */
    private PublishSubject<String> searchSubject = PublishSubject.create();
    private ClanMembersAdapter adapter;
    private long clanId;
    /**
     * Taken once from the cached user team in onCreate and passed to every searchUsers call.
     */
    private Long userId;
    private String searchQuery;

    /**
     * Mutable copy of the "invitedUsers" extra; inviteUser appends to it so later pages also drop
     * those users.
     */
    private List<Long> invitedUserIds;
    /**
     * Spinner position p above 0 maps to countries.get(p - 1), because position 0 is the "any"
     * entry.
     */
    private List<Country> countries;
    /**
     * Null means no country filter; loadUsers then needs a query to request anything.
     */
    private Long countryId;

    /**
     * Next page to request: reset to 1 for a new query or country, and raised after a response
     * that was non-empty before filtering.
     */
    private int page = 1;

    /**
     * The searchUsers request in flight, disposed when a newer load starts.
     */
    private io.reactivex.disposables.Disposable searchRequest;

    /**
     * On error, or on an unsuccessful or empty response, the spinner is never filled and no
     * selection listener is set, so only the text search can load users.
     */
    private void loadCountries() {
        countryProgress.setVisibility(View.VISIBLE);
        addDisposable(ApiClient.getService().getCountries().subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<List<Country>>>() {
            @Override
            public void onError(Throwable e) {
                countryProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<List<Country>> r) {
                countryProgress.setVisibility(View.GONE);
                if (r.isSuccessful() && r.body() != null && !r.body().isEmpty()) {
                    countries = r.body();
                    showCountries(countries);
                }
            }
        }));
    }

    /**
     * Prepends the "any" label, which shifts the country indexes by one: countries [A, B] give
     * names [any, A, B], and position 2 selects B.
     */
    private void showCountries(List<Country> countries) {
        List<String> names = new ArrayList<>(countries.size());
        names.add(getString(R.string.clan_search_filter_countries_any));
        for (Country c : countries) {
            names.add(c.getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, names);
        countrySpinner.setPopupBackgroundResource(R.drawable.spinner_popup_round_bg);

        countrySpinner.setAdapter(adapter);

        // Selection is set to 0 before the listener is attached. If the listener later reports
        // position 0, countryId becomes null, and with no query loadUsers only clears the list.
        countrySpinner.setSelection(0, false);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first entry stands for "any country"
                countryId = position == 0 ? null : Long.valueOf(countries.get(position - 1).getId());
                // Restarts paging so the new filter's first page replaces the old results instead
                // of being appended.
                page = 1;
                loadUsers();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Filters the list in place through its iterator, so the list must support removal. It returns
     * early when nothing has been invited or the list is null or empty.
     */
    private void removeInvitedUsers(List<User> users) {
        if (!invitedUserIds.isEmpty() && users != null && !users.isEmpty()) {
            Iterator<User> it = users.iterator();
            while (it.hasNext()) {
                User u = it.next();
                if (invitedUserIds.contains(u.getId())) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void onItemClick(View v, final User user) {
        playClickSound();

        PopupWindowBuilder popup = new PopupWindowBuilder(this);
        popup.setTitle(user.getUsername());
        popup.addOption(R.string.clan_invite_members_button, new PopupWindowBuilder.OnOptionClickListener() {
            @Override
            public void onClick() {
                inviteUser(user);
            }
        });
        popup.addOption(R.string.clan_member_option_profile, new PopupWindowBuilder.OnOptionClickListener() {
            @Override
            public void onClick() {
                openUserById(user);
            }
        });
        popup.show(v);
    }

    @OnClick(R.id.clan_invite_members_back)
    void onBackClick() {
        playBackSound();
        finish();
    }

    @OnTextChanged(R.id.clan_invite_members_search)
    void onSearch(Editable e) {
        searchSubject.onNext(e.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan_invite_members);
        ButterKnife.bind(this);

        // A missing "clanId" extra leaves -1, which is passed to sendClanInvitation as is.
        clanId = getIntent().getLongExtra("clanId", -1);
        userId = CacheManager.getInstance().getUserTeam().getId();
        invitedUserIds = new ArrayList<>(ArrayUtils.toList(getIntent().getLongArrayExtra("invitedUsers")));

        adapter = new ClanMembersAdapter(this, this);
        listView.getRecyclerView().setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(this));

        listView.hideProgress();
        // The threshold is 1. When fewer than 10 items are shown, no further page is asked for, so
        // 7 results just hide the more-progress indicator.
        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                if (numberOfItems < 10) {
                    listView.hideMoreProgress();
                } else {
                    loadUsers();
                }
            }
        } , 1);

        subscribeToSearch();
        loadCountries();

        emptyTitle.setText(R.string.search_empty);
    }

    /**
     * On success the user's id is recorded and the row is removed, so the user cannot be invited
     * twice. RESULT_OK lets ClanInvitesFragment reload its list when it gets request code 9.
     */
    private void inviteUser(final User user) {
        App.getInstance().logEvent("clan_invite");

        showProgress();
        addDisposable(ApiClient.getService().sendClanInvitation(clanId, user.getId()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
            @Override
            public void onError(Throwable e) {
                dismissProgress();
                showNetworkError(e);
            }

            @Override
            public void onSuccess(Response<Void> r) {
                dismissProgress();
                if (r.isSuccessful()) {
                    setResult(RESULT_OK);
                    invitedUserIds.add(user.getId());
                    adapter.removeMember(user);
                    showToast(getString(R.string.clan_invite_members_success));
                } else {
                    handleError(r);
                }
            }
        }));
    }

    private void subscribeToSearch() {
        // The subject emits only after 500 ms without a newer change. debounce emits on a
        // background scheduler, so values move to the main thread before fields and views are
        // touched.
        addDisposable(searchSubject.debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Queries of one or two characters are ignored
                        if (s.length() == 0 || s.length() > 2) {
                            searchQuery = s;
                            page = 1;
                            loadUsers();
                        }
                    }
                }));
    }

    /**
     * Disposes the previous search first so an older response cannot overwrite newer results. With
     * neither a query nor a country, it clears the list without a request.
     */
    private void loadUsers() {
        if (searchRequest != null) {
            searchRequest.dispose();
        }
        if (TextUtils.isEmpty(searchQuery) && countryId == null) {
            // The cast picks the List overload of setMembers for the null argument.
            adapter.setMembers((List<User>) null);
        } else {
            listView.showProgress();
            // Kept both in the activity's disposables and in searchRequest, so the next loadUsers
            // can cancel it.
            addDisposable(searchRequest = ApiClient.getService().searchUsers(searchQuery, userId, countryId, true, page).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<User>>() {
                @Override
                public void onError(Throwable e) {
                    // Only a failed first page clears the list; a failed later page keeps the rows
                    // already shown.
                    if (page == 1) {
                        adapter.setMembers((List<User>) null);
                    }
                    listView.hideProgress();
                    listView.hideMoreProgress();
                }

                @Override
                public void onSuccess(List<User> users) {
                    // Emptiness is judged before filtering, so a page made up only of invited
                    // users still advances page.
                    boolean hasUsers = users != null && !users.isEmpty();
                    removeInvitedUsers(users);

                    // Page 1 replaces the list, even with an empty or null result. Later pages are
                    // appended only if users remain after filtering.
                    if (page == 1) {
                        adapter.setMembers(users);
                    } else if (users != null && !users.isEmpty()) {
                        adapter.appendMembers(users);
                    }
                    // The adapter is attached on the first successful load. Later loads call
                    // showRecycler to leave the progress state started above.
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    } else {
                        listView.showRecycler();
                    }

                    // For example, if page 2 returns 10 users who were all invited, nothing is
                    // appended, but page still becomes 3.
                    if (hasUsers) {
                        page ++;
                    }
                }
            }));
        }
    }
}

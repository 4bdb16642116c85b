/*
 * Shows a paged, searchable list of a clan's members with each member's award and points, and lets
 * the signed-in user manage members from a popup. Text typed into the search box goes through
 * searchSubject and is debounced to 500 ms. It then sets searchQuery and calls reload, which
 * resets page to 1 and runs loadPage. loadPage calls fetchMembers, which turns award records into
 * User objects, then replaces or appends the adapter contents and advances page only when a page
 * came back non-empty. Promote, demote and remove each ask for confirmation, call the API and
 * update the matching adapter row only on a successful response; onCreate sets the user and
 * adapter that all of these rely on.
 */
package com.lorrodex.teritorio.ui.clan;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.ClanMemberAward;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.clan.adapter.ClanMembersAdapter;
import com.lorrodex.teritorio.ui.clan.adapter.ClanMembersBaseAdapter;
import com.lorrodex.teritorio.ui.clan.adapter.ClanMembersWithAwardAdapter;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;
import com.lorrodex.teritorio.ui.widget.PopupWindowBuilder;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class ClanMembersFragment extends ClanMembersBaseFragment implements ClanMembersBaseAdapter.MemberClickListener<User> {
    private ClanMembersAdapter adapter;

    /**
     * One-based number of the next page to request. reload and onCreateView reset it to 1, and
     * loadPage increments it after each non-empty page.
     */
    private int page;
    /**
     * The signed-in user, read from CacheManager in onCreate. onItemClick compares it with the
     * tapped member to decide which options to offer.
     */
    private User user;
    /**
     * Current search filter. setupSearch stores null rather than an empty string when the box is
     * cleared.
     */
    private String searchQuery;

    /**
     * Receives the full search text on every edit. setupSearch subscribes to it with a debounce so
     * that only settled input triggers a reload.
     */
    private PublishSubject<String> searchSubject = PublishSubject.create();

    /**
     * Builds the fragment with the clan id stored in its argument bundle under the key "clan_id".
     */
    public static ClanMembersFragment newInstance(long clanId) {
        Bundle args = new Bundle();
        args.putLong("clan_id", clanId);
        ClanMembersFragment fragment = new ClanMembersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Flattens one page of award records into users. The Single is turned into an Observable, the
     * list is split into single records, each record is mapped to its User, and toList gathers
     * them back into one Single. Because each inner Observable is a synchronous just, the users
     * keep the server's order: a page of 3 records gives a list of 3 users, and an empty page
     * gives an empty list.
     */
    private Single<List<User>> fetchMembers(long clanId, String query, int page) {
        return ApiClient.getService()
                .getClanMemberAwards(clanId, query, page)
                .toObservable()
                .flatMap(new Function<List<ClanMemberAward>, Observable<ClanMemberAward>>() {
                    @Override
                    public Observable<ClanMemberAward> apply(List<ClanMemberAward> val) throws Exception {
                        return Observable.fromIterable(val);
                    }
                })
                .flatMap(new Function<ClanMemberAward, Observable<User>>() {
                    @Override
                    public Observable<User> apply(ClanMemberAward val) throws Exception {
                        // The award and points are written onto the User object held by the
                        // record, so the returned users carry the extra fields.
                        User user = val.getUser();
                        user.setAward(val.getAward());
                        user.setPoints(val.getPoints());
                        return Observable.just(user);
                    }
                })
                .toList();
    }

    /**
     * Asks the server to make the member a clan admin. On success the local copy gets role "ADMIN"
     * and its row is redrawn without reloading the list. On failure the response or error goes to
     * the base class handlers. The progress indicator is dismissed on every path.
     */
    private void promoteMember(final User user) {
        showProgress();
        addDisposable(
                ApiClient.getService()
                        .setClanAdmin(
                                clanId,
                                user.getId()
                        )
                        .subscribeWith(new DisposableSingleObserver<Response<User>>() {
                            @Override
                            public void onSuccess(Response<User> response) {
                                if (response.isSuccessful()) {
                                    user.setClanRole("ADMIN");
                                    adapter.refreshMember(user);
                                } else {
                                    handleResponse(response);
                                }
                                dismissProgress();
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissProgress();
                                handleError(e);
                            }
                        })
        );
    }

    /**
     * Mirror of promoteMember that removes admin rights and sets the local role back to "USER" on
     * success.
     */
    private void demoteMember(final User user) {
        showProgress();
        addDisposable(
                ApiClient.getService()
                        .removeClanAdmin(
                                clanId,
                                user.getId()
                        )
                        .subscribeWith(new DisposableSingleObserver<Response<User>>() {
                            @Override
                            public void onSuccess(Response<User> response) {
                                if (response.isSuccessful()) {
                                    user.setClanRole("USER");
                                    adapter.refreshMember(user);
                                } else {
                                    handleResponse(response);
                                }
                                dismissProgress();
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissProgress();
                                handleError(e);
                            }
                        })
        );

    }

    /**
     * Removes the member from the clan. Unlike promote and demote, progress is dismissed before
     * the result is checked, and on success the row is dropped from the adapter instead of
     * refreshed.
     */
    private void removeMember(final User user) {
        showProgress();
        addDisposable(
                ApiClient.getService()
                        .removeClanMember(
                                clanId,
                                user.getId()
                        )
                        .subscribeWith(new DisposableSingleObserver<Response<Void>>() {
                            @Override
                            public void onSuccess(Response<Void> response) {
                                dismissProgress();
                                if (response.isSuccessful()) {
                                    adapter.removeMember(user);
                                } else {
                                    handleResponse(response);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissProgress();
                                handleError(e);
                            }
                        })
        );
    }

    /**
     * Subscribes to the search text. debounce waits until no new text has arrived for 500 ms and
     * emits only the last value, so typing "abc" quickly gives one reload, not three. observeOn
     * moves the result to the main thread because debounce emits on a background scheduler and
     * reload touches the adapter and views.
     */
    private void setupSearch() {
        addDisposable(
                searchSubject
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                // An empty box clears the filter, so the next reload lists all
                                // members.
                                if (s.length() > 0) {
                                    searchQuery = s;
                                } else {
                                    searchQuery = null;
                                }
                                reload();
                            }
                        })
        );
    }

    /**
     * Builds the member popup. Management options appear only when the tapped member is not the
     * clan owner, is not the viewer, and the viewer is a clan admin of the clan being shown. The
     * profile option is always added.
     */
    @Override
    public void onItemClick(View view, final User user) {
        playClickSound();
        PopupWindowBuilder builder = new PopupWindowBuilder(getContext());

        builder.setTitle(user.getUsername());

        boolean isNotMe = user.getId() != this.user.getId();
        // Checks the viewer's own clan against clanId, so management options never appear when
        // browsing another clan's members.
        boolean isSameClan = this.user.isClanAdmin() && this.user.getClan().getId() == clanId;

        if (!user.isClanOwner() && isNotMe && isSameClan) {
            // Only the owner gets a promote or demote entry, chosen by the member's current admin
            // status.
            if (this.user.isClanOwner()) {
                int textRes;
                PopupWindowBuilder.OnOptionClickListener listener;
                if (!user.isClanAdmin()) {
                    textRes = R.string.clan_member_option_promote;
                    listener = new PopupWindowBuilder.OnOptionClickListener() {
                        @Override
                        public void onClick() {
                            showConfirmDialog(
                                    getString(R.string.clan_member_option_promote_title),
                                    getString(R.string.clan_member_option_promote_message),
                                    getString(R.string.clan_member_option_promote_action),
                                    getString(R.string.action_cancel),
                                    true,
                                    new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            promoteMember(user);
                                        }
                                    }
                            );
                        }
                    };
                } else {
                    textRes = R.string.clan_member_option_demote;
                    listener = new PopupWindowBuilder.OnOptionClickListener() {
                        @Override
                        public void onClick() {
                            showConfirmDialog(
                                    getString(R.string.clan_member_option_demote_title),
                                    getString(R.string.clan_member_option_demote_message),
                                    getString(R.string.clan_member_option_demote),
                                    getString(R.string.action_cancel),
                                    true,
                                    new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            demoteMember(user);
                                        }
                                    }
                            );
                        }
                    };
                }

                builder.addOption(
                        textRes,
                        listener
                );
            }

            // The owner may remove anyone offered here. Any other admin may remove only members
            // who are not admins: an admin tapping a plain member sees "remove", while tapping
            // another admin shows no remove option.
            if (this.user.isClanOwner() || !user.isClanAdmin()) {
                builder.addOption(
                        R.string.clan_member_option_remove,
                        new PopupWindowBuilder.OnOptionClickListener() {
                            @Override
                            public void onClick() {
                                showConfirmDialog(
                                        getString(R.string.clan_member_option_remove_title),
                                        getString(R.string.clan_member_option_remove_message),
                                        getString(R.string.clan_member_option_remove),
                                        getString(R.string.action_cancel),
                                        true,
                                        new ConfirmDialog.ConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                removeMember(user);
                                            }
                                        }
                                );
                            }
                        }
                );
            }
        }

        builder.addOption(
                R.string.clan_member_option_profile,
                new PopupWindowBuilder.OnOptionClickListener() {
                    @Override
                    public void onClick() {
                        // getActivity can be null once the fragment is detached while the popup is
                        // open. The cast assumes the host is a BaseActivity.
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).openUserById(user);
                        }
                    }
                }
        );

        builder.show(view);
    }

    /**
     * Hook for subclasses. loadPage calls it only with a non-empty page, before the adapter is
     * updated.
     */
    protected void onMembersLoaded(List<User> members) {
        // Do nothing
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_clan_members_with_search;
    }

    @Override
    protected int getEmptyTitleRes() {
        return R.string.clan_members_empty_title;
    }

    @Override
    protected int getEmptyMessageRes() {
        return R.string.clan_members_empty_message;
    }

    /**
     * Requests the page held in page and returns the subscription for the caller to track. reload
     * wraps it in addDisposable.
     */
    @Override
    protected Disposable loadPage() {
        return fetchMembers(clanId, searchQuery, page)
                .subscribeWith(new DisposableSingleObserver<List<User>>() {
                    // A failed request only hides the loading indicators. page is left unchanged,
                    // so the next attempt asks for the same page again.
                    @Override
                    public void onError(Throwable e) {
                        listView.hideProgress();
                        listView.hideMoreProgress();
                    }

                    @Override
                    public void onSuccess(List<User> response) {
                        // A null body and an empty list are both treated as no members.
                        boolean hasMembers = response != null && !response.isEmpty();

                        if (hasMembers) {
                            onMembersLoaded(response);
                        }

                        // Page 1 always replaces the list, even when empty, so a search with no
                        // matches clears the old results. Later pages are appended only when they
                        // hold members.
                        if (page == 1) {
                            adapter.setMembers(response);
                        } else if (hasMembers) {
                            adapter.appendMembers(response);
                        }

                        // The adapter is attached on the first load. Later loads only switch the
                        // list view back to showing its recycler.
                        if (listView.getAdapter() == null) {
                            listView.setAdapter(adapter);
                        } else {
                            listView.showRecycler();
                        }

                        // Advances only after a non-empty page. For example, after pages 1 and 2
                        // have loaded, page is 3. An empty reply for page 3 leaves it at 3 and
                        // hides the spinners, which ends paging.
                        if (hasMembers) {
                            page++;
                        } else {
                            listView.hideProgress();
                            listView.hideMoreProgress();
                        }
                    }
                });
    }

    /**
     * Starts over from page 1 with the current searchQuery. It is used by the search subscription.
     */
    public void reload() {
        page = 1;
        addDisposable(loadPage());
    }

    /**
     * Reads the cached user and creates the award-showing adapter before any view exists, so
     * onItemClick and loadPage always find both set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = CacheManager.getInstance().getUser();

        adapter = new ClanMembersWithAwardAdapter(getContext(), this);
    }

    /**
     * Resets paging, lets the base class build the view, then binds this fragment's search input.
     * The unbinder kept here is what later detaches the text watcher.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = 1;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        // Overrides the empty state with the search-empty title and no message.
        emptyTitle.setText(R.string.search_empty);
        emptyMessage.setText(null);

        // A new debounced subscription is added each time the view is created.
        setupSearch();

        return view;
    }

    /**
     * Called by the generated binding after every text change. It pushes the whole current text,
     * not just the edit.
     */
    @OnTextChanged
    void onSearch(Editable value) {
        searchSubject.onNext(value.toString());
    }
}

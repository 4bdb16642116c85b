/*
 * Shows a paged, searchable and filterable list of clans fetched from the API. Typed text goes
 * through searchSubject, is debounced and then restarts paging through reloadList. The filter
 * dialog does the same after it writes countryId, minValue and maxValue. Every load reads those
 * fields plus page, and loadClans cancels any request still in flight before it starts a new one.
 * Scrolling near the end asks for the next page through the more listener, and tapping a clan
 * opens its detail screen. The country list is fetched when the view is created, and it must
 * arrive before the filter dialog can open.
 */
package com.lorrodex.teritorio.ui.clan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.data.models.Country;
import com.lorrodex.teritorio.ui.BaseFragment;
import com.lorrodex.teritorio.ui.clan.adapter.ClanListAdapter;
import com.lorrodex.teritorio.ui.clan.adapter.ClanListBaseAdapter;
import com.lorrodex.teritorio.ui.widget.NumberPicker;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class TopClansFragment extends BaseFragment implements ClanListBaseAdapter.ClanClickListener<Clan> {
    /**
     * Current search text, or null for no name filter; only the debounced search observer sets it.
     */
    private String searchQuery;
    /**
     * Next 1-based page to request. It is reset to 1 on reload and advanced after each non-empty
     * result.
     */
    private int page;
    /**
     * Receives the raw text on every edit so the observer can debounce it before searching.
     */
    private PublishSubject<String> searchSubject;
    @BindView(R.id.empty_title) protected TextView emptyTitle;
    @BindView(R.id.clan_top_list) public SuperRecyclerView topListView;
    private ClanListAdapter adapter;
    /**
     * The latest clan request, kept apart from the base disposables so a new load can cancel the
     * previous one.
     */
    private Disposable loadSubscription;
    /**
     * Filter values used by the next load; null means no limit for that field.
     */
    private Long countryId;
    private Integer minValue;
    private Integer maxValue;
    /**
     * Null until getCountries succeeds; while it is null the filter button does nothing.
     */
    private List<Country> countries;

    public TopClansFragment() {
        this.page = 1;
        this.searchSubject = PublishSubject.create();
    }

    public static TopClansFragment newInstance() {
        return new TopClansFragment();
    }

    private void observeSearchQuery() {
        // The debounce waits until 500 ms pass with no new text, so quickly typing "abcd" gives
        // one search for "abcd". Results are delivered on the main thread because they touch
        // views.
        addDisposable(this.searchSubject.debounce(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String clanQuery) throws Exception {
                        // Search only once the query is cleared or longer than two characters
                        if (clanQuery.length() == 0 || clanQuery.length() > 2) {
                            // Empty text becomes null so the request carries no name filter. For
                            // example, "ab" is ignored, while "abc" and "" both reload from page
                            // 1.
                            if (clanQuery.length() > 0) {
                                TopClansFragment.this.searchQuery = clanQuery;
                            } else {
                                TopClansFragment.this.searchQuery = null;
                            }
                            TopClansFragment.this.reloadList();
                        }
                    }
                }));
    }

    private void reloadList() {
        // Resetting page before loading makes onSuccess replace the adapter's contents instead of
        // appending to them.
        this.page = 1;
        this.topListView.showProgress();
        loadClans();
    }

    private void loadClans() {
        // Disposing the previous request stops an older, slower response from arriving after a
        // newer one and mixing queries or pages.
        if (loadSubscription != null) {
            loadSubscription.dispose();
        }

        loadSubscription = ApiClient.getService().searchClans(this.searchQuery, this.countryId, this.minValue, this.maxValue, this.page)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<Clan>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // An error only stops the spinners. page is unchanged, so the next more
                        // request asks for the same page again.
                        TopClansFragment.this.topListView.hideProgress();
                        TopClansFragment.this.topListView.hideMoreProgress();
                    }

                    @Override
                    public void onSuccess(List<Clan> clans) {
                        // Page 1 always replaces the list with whatever arrived, so a new search
                        // that finds nothing clears the old matches. Later pages only append
                        // non-empty results.
                        if (TopClansFragment.this.page == 1) {
                            TopClansFragment.this.adapter.setClans(clans);
                        } else if (clans != null && !clans.isEmpty()) {
                            TopClansFragment.this.adapter.appendClans(clans);
                        }

                        // The adapter is attached on the first successful load; later loads only
                        // switch the view back to the recycler.
                        if (TopClansFragment.this.topListView.getAdapter() == null) {
                            TopClansFragment.this.topListView.setAdapter(TopClansFragment.this.adapter);
                        } else {
                            TopClansFragment.this.topListView.showRecycler();
                        }

                        // page advances only on a non-empty result. For example, once pages 1 and
                        // 2 return clans, page is 3; an empty page 3 stops the spinners and leaves
                        // page at 3.
                        if (clans != null && !clans.isEmpty()) {
                            TopClansFragment.this.page++;
                        } else {
                            TopClansFragment.this.topListView.hideProgress();
                            TopClansFragment.this.topListView.hideMoreProgress();
                        }
                    }
                });
    }

    private void loadCountries() {
        this.addDisposable(ApiClient.getService().getCountries().subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<List<Country>>>() {
            @Override
            public void onSuccess(Response<List<Country>> response) {
                // Stored as returned. If the call fails, countries stays null and the filter
                // dialog cannot open.
                TopClansFragment.this.countries = response.body();
            }

            @Override
            public void onError(Throwable err) {
            }
        }));

    }

    @Override
    public void onItemClick(View view, Clan item) {
        // The clan is passed as an intent extra, so Clan must be a type putExtra accepts, such as
        // Parcelable or Serializable.
        Intent intent = new Intent(this.getContext(), ClanActivity.class);
        intent.putExtra("clan", item);
        // Started through the host activity with request code 1, so the result goes to the
        // activity's onActivityResult, not to this fragment.
        this.getActivity().startActivityForResult(intent, 1);

    }

    @OnTextChanged(value = R.id.clan_search_input, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onClanSearch(Editable editable) {
        // Every edit is pushed here; observeSearchQuery decides by length and timing whether to
        // search.
        this.searchSubject.onNext(editable.toString());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_clan, container, false);
        // Binding must come before the setup below, which reads the bound fields.
        unbinder = ButterKnife.bind(this, view);
        this.emptyTitle.setText(R.string.search_empty);
        this.topListView.getRecyclerView().setHasFixedSize(true);
        this.topListView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.topListView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // Fewer than a full page loaded means there is nothing more to fetch
                if (overallItemsCount < 10) {
                    TopClansFragment.this.topListView.hideMoreProgress();
                } else {
                    TopClansFragment.this.loadClans();
                }

            }
        }, 1);
        // The adapter must exist before loadClans, because its callback writes into it.
        this.adapter = new ClanListAdapter(this.getContext(), this);
        this.page = 1;
        this.loadClans();
        // The country list loads alongside the first clan page.
        this.loadCountries();
        this.observeSearchQuery();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter and disposing the pending request keeps a late response from
        // writing into a destroyed view.
        this.adapter = null;
        if (this.loadSubscription != null) {
            this.loadSubscription.dispose();
        }

        super.onDestroyView();
    }

    @OnClick({R.id.clan_search_filter})
    void onSearchFilterClick() {
        // Without the country list the dialog cannot build its location choices, so the tap is
        // ignored.
        if (this.countries == null) {
            return;
        }

        AlertDialog dialog = (new AlertDialog.Builder(this.getContext(), R.style.DialogTheme))
                .setView(R.layout.dialog_clan_search_filter).create();
        // The dialog's views exist only once it is shown, so all the wiring happens in the show
        // listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                final Dialog dialog = (Dialog) dialogInterface;
                final NumberPicker fromPicker = (NumberPicker) dialog.findViewById(R.id.clan_search_filter_from);
                if (TopClansFragment.this.minValue != null) {
                    fromPicker.setCurrentValue(TopClansFragment.this.minValue);
                }
                final NumberPicker toPicker = (NumberPicker) dialog.findViewById(R.id.clan_search_filter_to);
                fromPicker.linkTo(toPicker);
                if (TopClansFragment.this.maxValue != null) {
                    toPicker.setCurrentValue(TopClansFragment.this.maxValue);
                }
                final AppCompatSpinner locationSpinner = (AppCompatSpinner) dialog.findViewById(R.id.clan_search_filter_location);
                int selectedIndex = 0;
                // Position 0 holds the "any country" label, so the country at list index i sits at
                // spinner position i+1. For example, with countries [A, B, C] and countryId equal
                // to B's id, selectedIndex becomes 2.
                List<String> spinnerData = new ArrayList<>(TopClansFragment.this.countries.size());
                spinnerData.add(TopClansFragment.this.getString(R.string.clan_search_filter_countries_any));
                for (int level = 0; level < TopClansFragment.this.countries.size(); level++) {
                    Country country = (Country) TopClansFragment.this.countries.get(level);
                    spinnerData.add(country.getName());
                    if (TopClansFragment.this.countryId != null && TopClansFragment.this.countryId.longValue() == country.getId()) {
                        selectedIndex = level + 1;
                    }
                }

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(TopClansFragment.this.getContext(),
                        R.layout.spinner_item, spinnerData);
                locationSpinner.setPopupBackgroundResource(R.drawable.spinner_popup_round_bg);
                locationSpinner.setAdapter(arrayAdapter);
                if (selectedIndex > 0) {
                    locationSpinner.setSelection(selectedIndex);
                }

                dialog.findViewById(R.id.clan_search_filter_apply).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TopClansFragment.this.minValue = fromPicker.getCurrentValueOrNull();
                        TopClansFragment.this.maxValue = toPicker.getCurrentValueOrNull();
                        // This reverses the spinner mapping: position 2 reads countries.get(1),
                        // and position 0 clears the country filter.
                        int selectedIndex = locationSpinner.getSelectedItemPosition();
                        if (selectedIndex == 0) {
                            TopClansFragment.this.countryId = null;
                        } else {
                            TopClansFragment.this.countryId = ((Country) TopClansFragment.this.countries.get(selectedIndex - 1)).getId();
                        }

                        // Applying reloads from page 1, so the new filters replace the old result
                        // set.
                        TopClansFragment.this.reloadList();
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.clan_search_filter_clear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clear resets the fields and controls at once but neither reloads nor
                        // dismisses. The cleared filters take effect on the next load, such as
                        // after Apply or a new search.
                        TopClansFragment.this.minValue = null;
                        fromPicker.clearValue();
                        TopClansFragment.this.maxValue = null;
                        toPicker.clearValue();
                        TopClansFragment.this.countryId = null;
                        locationSpinner.setSelection(0);
                    }
                });
                dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }
}

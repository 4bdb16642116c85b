/*
 * Lets the user search places within one country and returns the chosen place to the caller. Each
 * edit of the search field goes into searchSubject. setupSearch debounces it, filters it by length
 * and stores the query before calling loadResults. loadResults cancels any request still running,
 * queries the API with the query and the countryId read in onCreate, then fills the adapter.
 * Tapping a row calls onGeoItemSelected, which returns the item as extras with RESULT_OK and
 * closes the screen.
 */
package com.lorrodex.teritorio.ui.stats;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.GeoItem;
import com.lorrodex.teritorio.data.models.GeoResults;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.stats.adapter.GeoLocationAdapter;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class StatsFilterActivity extends BaseActivity implements GeoLocationAdapter.GeoItemListener {

    @BindView(R.id.stats_filter_search_list)
    SuperRecyclerView searchListView;
    @BindView(R.id.stats_filter_country_label)
    TextView countryLabel;
    @BindView(R.id.empty_title)
    TextView emptyTitleView;

    private GeoLocationAdapter adapter;
    private long countryId;
    private String query;
    private Disposable searchRequest;
    /**
     * Receives every text change; the pipeline built in setupSearch turns a burst of typing into
     * one search.
     */
    private PublishSubject<String> searchSubject = PublishSubject.create();

    private void setupSearch() {
        // Only the last value after 500 ms without input passes, so typing "par" quickly yields
        // one search for "par" rather than three. Values are moved to the main thread because the
        // handler touches views and starts a request.
        addDisposable(searchSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String query) throws Exception {
                        // An empty input clears the filter; one or two characters are ignored
                        if (query.length() == 0 || query.length() > 2) {
                            // Only lengths 0 and 3 or more reach here; an empty string becomes a
                            // null query, which loadResults passes unchanged to searchGeo.
                            if (query.length() > 0) {
                                StatsFilterActivity.this.query = query;
                            } else {
                                StatsFilterActivity.this.query = null;
                            }
                            loadResults();
                        }
                    }
                }));
    }

    /**
     * Shows progress and searches with the current query and countryId; the result replaces the
     * whole list.
     */
    private void loadResults() {
        searchListView.showProgress();
        // Disposing the previous request keeps an older, slower response from overwriting the list
        // for a newer query.
        if (searchRequest != null) {
            searchRequest.dispose();
        }
        searchRequest = ApiClient.getService().searchGeo(query, countryId)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<GeoResults>() {
                    @Override
                    public void onSuccess(GeoResults geoResults) {
                        searchListView.hideProgress();

                        if (geoResults != null) {
                            adapter.setItems(geoResults.getAllItems());
                            // The adapter is attached on the first successful result; later
                            // results only call showRecycler, since setItems has already given the
                            // adapter the new list.
                            if (searchListView.getAdapter() == null) {
                                searchListView.setAdapter(adapter);
                            } else {
                                searchListView.showRecycler();
                            }

                        } else {
                            // A null body shows the empty view, whose title onCreate sets to
                            // search_empty.
                            searchListView.getEmptyView().setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        searchListView.hideProgress();
                        searchListView.hideRecycler();

                    }
                });
        // Handed to addDisposable like the search subscription, in addition to being kept for
        // cancellation on the next search.
        addDisposable(searchRequest);
    }

    @Override
    public void onGeoItemSelected(GeoItem item) {
        playClickSound();
        Intent data = new Intent();
        data.putExtra("name", item.getName());
        data.putExtra("type", item.getType());
        data.putExtra("value", String.valueOf(item.getId()));
        setResult(RESULT_OK, data);
        finish();
    }

    @OnTextChanged(R.id.stats_filter_search_input)
    void onClanSearch(Editable text) {
        searchSubject.onNext(text.toString());
    }

    @OnClick(R.id.actionbar_close)
    void onCloseClick() {
        playBackSound();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats_filter);
        ButterKnife.bind(this);

        // The activity is the adapter's listener, held there only by a weak reference.
        adapter = new GeoLocationAdapter(this);
        searchListView.setLayoutManager(new LinearLayoutManager(this));
        searchListView.getRecyclerView().setHasFixedSize(true);
        searchListView.hideProgress();

        // Without the extra, countryId stays at -1, and that value is still sent with every
        // search.
        countryId = getIntent().getLongExtra("countryId", -1);

        countryLabel.setText(getString(R.string.stats_filter_search_label, getIntent().getStringExtra("countryName")));
        emptyTitleView.setText(R.string.search_empty);

        // Runs last, so no search can start before the views and the adapter exist.
        setupSearch();
    }
}

/*
 * Lets the user pick a country and hands it back to the calling activity as a result. onCreate
 * binds the views, sets up the list and adapter, then starts loading. A successful load fills the
 * adapter, enables the search box and only then subscribes the debounced search stream. Picking a
 * row finishes with RESULT_OK and the chosen Country under the "country" extra, while the back
 * button finishes with RESULT_CANCELED. Pull to refresh runs the same load again.
 */
package com.lorrodex.teritorio.ui.country;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Country;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class CountryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.search_input)
    EditText search_input;
    @BindView(R.id.list)
    SuperRecyclerView country_list;

    private CountriesAdapter adapter;
    private List<Country> countries;
    /**
     * Receives every text change from the search box; nothing acts on it until setupSearch
     * subscribes.
     */
    private PublishSubject<String> searchSubject = PublishSubject.create();

    /**
     * The generated binding attaches this method to the actionbar_back view.
     */
    @OnClick
    void onBackClicked() {
        playBackSound();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnTextChanged(value = R.id.search_input, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onSearch(Editable editable) {
        searchSubject.onNext(editable.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        ButterKnife.bind(this);
        setupCountryList();
        loadCountries();
    }

    @Override
    public void onRefresh() {
        loadCountries();
    }

    private void loadCountries() {
        // The box stays disabled until the list arrives, so a search cannot run against the
        // adapter before setCountries has given it data.
        search_input.setEnabled(false);
        addDisposable(
            ApiClient.getService()
            .getCountries()
            .subscribeWith(new DisposableSingleObserver<Response<List<Country>>>() {
                @Override
                public void onError(Throwable e) {
                    showNetworkError(e);
                }

                @Override
                public void onSuccess(Response<List<Country>> response) {
                    if (response.isSuccessful()) {
                        countries = response.body();
                        adapter.setCountries(countries);
                        // The empty view was hidden in setupCountryList and is made visible only
                        // after a successful response.
                        country_list.getEmptyView().setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        search_input.setEnabled(true);
                        setupSearch();
                    } else {
                        handleError(response);
                    }
                }
            })
        );
    }

    private void returnCountry(Country country) {
        Intent i = new Intent();
        // Country must be Parcelable or Serializable for this putExtra overload to compile.
        i.putExtra("country", country);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    private void setupCountryList() {
        adapter = new CountriesAdapter(this);
        adapter.setClickListener(new CountriesAdapter.CountryClickListener() {
            @Override
            public void onCountryClicked(Country country) {
                returnCountry(country);
            }
        });

        DividerItemDecoration divider = new DividerItemDecoration(this,
            DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.bg_divider));
        country_list.addItemDecoration(divider);
        country_list.setAdapter(adapter);
        country_list.getSwipeToRefresh().setOnRefreshListener(this);
        country_list.getEmptyView().setVisibility(View.GONE);
        country_list.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setupSearch() {
        // debounce emits only the last text after 500 ms without new input, so typing "fra"
        // quickly filters once, not three times. It emits on RxJava's computation scheduler, so
        // observeOn moves delivery to the main thread before the adapter is touched.
        addDisposable(
            searchSubject
            .debounce(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    // One or two characters show the full list; longer or empty input is filtered
                    if (s.length() == 0 || s.length() > 2) {
                        // The filter itself then runs off the main thread and updates the list
                        // when it finishes.
                        adapter.getFilter().filter(s);
                    } else {
                        adapter.resetFilter();
                    }
                }
            })
        );
    }
}

/*
 * Shows the full result list for one category of a search started on another screen. onCreate
 * reads the query and a search_action number from the launching intent and picks the matching
 * adapter. loadResults then calls that category's search endpoint: 0 is locations, 1 is fields, 2
 * is users. A tapped row is sent back as a search_result parcel and the screen finishes.
 */
package com.lorrodex.teritorio.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.SearchResponse;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.reactivex.Single;

import java.util.List;
import java.util.Locale;

public class SearchDetailsActivity extends BaseActivity implements SearchActionListener {

    @BindView(R.id.action_bar_title)
    TextView action_bar_title;

    @BindString(R.string.search_detail_title)
    String activityTitle;

    @BindView(R.id.list)
    SuperRecyclerView listView;

    /**
     * Category code from the intent; it is 1 (fields) when the extra is absent.
     */
    private int searchAction;
    private String query;

    BaseSearchAdapter adapter;

    /**
     * Shows the progress view, then subscribes to the endpoint for searchAction; success fills the
     * list and failure empties it.
     */
    private void loadResults() {

        listView.showProgress();

        Single<List<SearchResponse>> searchObservable = null;
        if (searchAction == 1) {
            searchObservable = ApiClient.getService().searchFields(query);
        } else if (searchAction == 0) {
            searchObservable = ApiClient.getService().searchLocations(query);
        } else if (searchAction == 2) {
            searchObservable = ApiClient.getService().searchUserResults(query);
        }

        // No request is made when searchAction is none of 0, 1 or 2.
        if (searchObservable != null) {
            addDisposable(searchObservable.subscribeWith(
                    new io.reactivex.observers.DisposableSingleObserver<List<SearchResponse>>() {
                        @Override
                        public void onSuccess(List<SearchResponse> searchResponses) {
                            showResults(searchResponses);
                        }

                        @Override
                        public void onError(Throwable e) {
                            clearResults();
                        }
                    }
            ));
        }
    }

    @Override
    public void onResultSelected(SearchResponse response) {
        playClickSound();
        returnResult(response);
    }

    /**
     * This screen has no show-all target, so category taps are ignored.
     */
    @Override
    public void onCategorySelected(String category) {

    }

    /**
     * A null list is shown as empty. In both cases the spinner stops and the list replaces the
     * progress view.
     */
    void showResults(List<SearchResponse> listResults) {
        if (listResults != null) {
           adapter.setItems(listResults);
        } else {
            adapter.clearItems();
        }
        adapter.notifyDataSetChanged();
        listView.getSwipeToRefresh().setRefreshing(false);
        listView.showRecycler();
    }


    /**
     * Puts the result under search_result, the key SearchActivity.onActivityResult reads, and
     * closes with RESULT_OK.
     */
    void returnResult(SearchResponse result)
    {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putParcelable("search_result", result);
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Failure path: stops the spinner and shows an empty list.
     */
    void clearResults()
    {
        listView.getSwipeToRefresh().setRefreshing(false);
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        listView.showRecycler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_details);
        ButterKnife.bind(this);

        // query may be null; the title is formatted only when it is non-empty.
        query = getIntent().getStringExtra("query");
        searchAction = getIntent().getIntExtra("search_action",1);

        // activityTitle is used as a format string with the query as its argument; Locale.US keeps
        // the formatting independent of the device locale.
        if (!TextUtils.isEmpty(query)) action_bar_title.setText(String.format(Locale.US, activityTitle, query));

        // Any action other than 1 or 2 falls back to the location adapter.
        if (searchAction == 1) {
            adapter = new SearchFieldsAdapter();
        } else if (searchAction == 2) {
            adapter = new SearchUsersAdapter(this);
        } else {
            adapter = new SearchLocationAdapter();
        }

        // The adapter reports row taps back to onResultSelected.
        adapter.setListener(this);

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);

        listView.getEmptyView().setVisibility(View.GONE);

        loadResults();
    }

    @OnClick(R.id.actionbar_back)
    void onHomeClicked() {
        playBackSound();
        finish();
    }

}

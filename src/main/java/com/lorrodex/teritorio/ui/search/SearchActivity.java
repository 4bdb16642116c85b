/*
 * Runs a live search screen: typed text is pushed into a subject, debounced and filtered by
 * length, then sent as one combined query. The results are split by type into location, field and
 * user sections of a single merged list. Tapping a row returns that result to the caller and
 * closes the screen. Tapping a section's show-all button opens SearchDetailsActivity for that
 * type, and a result picked there comes back through onActivityResult and is returned the same
 * way. The current query is shared by the search and the show-all launches, and at most one
 * combined request is kept live in searchDisposable.
 */
package com.lorrodex.teritorio.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.SearchResponse;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import lib.merge.recycler.adapter.MergeRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchActivity extends BaseActivity implements SearchActionListener {

    @BindView(R.id.list)
    SuperRecyclerView listView;

    @BindView(R.id.search_input)
    EditText searchInput;
    /**
     * Handle of the combined request in flight. It is disposed before a new request starts, when
     * the query is cleared and in onDestroy, so a late reply cannot overwrite newer results.
     */
    private Disposable searchDisposable;
    /**
     * Receives each text change from onSearch; scheduleSearch subscribes to it once, from
     * onCreate.
     */
    private PublishSubject<String> searchSubject = PublishSubject.create();

    /**
     * Concatenates the three section adapters in the order they are added in onCreate, so
     * locations come first, then fields, then users.
     */
    MergeRecyclerAdapter adapter;
    SearchLocationAdapter locationAdapter;
    SearchFieldsAdapter fieldsAdapter;
    SearchUsersAdapter usersAdapter;

    /**
     * Last text that passed the length filter; it is also sent as the query extra when a show-all
     * button opens the details screen.
     */
    private String query;

    /**
     * Sets up the single subscription that turns typed text into searches and hands it to
     * addDisposable.
     */
    private void scheduleSearch() {
        // A value is emitted only after 500 ms with no newer text, so typing "park" quickly gives
        // one search for "park" rather than four. Switching to the main thread is needed because
        // debounce emits on a background scheduler and the subscriber touches views.
        addDisposable(
                searchSubject.debounce(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String text) throws Exception {
                                // Search only when the input is cleared or has at least three characters
                                if (text.length() == 0 || text.length() > 2) {
                                    // With a two-character input such as "pa" this is skipped, so
                                    // query and the shown results stay at their last accepted
                                    // values.
                                    query = text;
                                    performSearch();
                                }
                            }
                        })
        );
    }

    /**
     * Starts the combined search for query, or clears everything when query is empty; a successful
     * reply is sorted into the three section adapters by its type string.
     */
    private void performSearch() {
        // Empty query: cancel any pending request so it cannot refill the list, stop the spinner,
        // empty every section and hide the empty view.
        if (TextUtils.isEmpty(query)) {
            if (searchDisposable != null) {
                searchDisposable.dispose();
            }
            listView.getSwipeToRefresh().setRefreshing(false);
            locationAdapter.clearItems();
            fieldsAdapter.clearItems();
            usersAdapter.clearItems();
            adapter.notifyDataSetChanged();
            listView.getEmptyView().setVisibility(View.GONE);
            return;
        }

        listView.getSwipeToRefresh().setRefreshing(true);

        // Dropping the previous request keeps only the latest query's reply; without it, a slow
        // reply for an older query could arrive last and replace newer results.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }

        searchDisposable = ApiClient.getService().search(query)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<SearchResponse>>() {
                    @Override
                    public void onSuccess(List<SearchResponse> responses) {
                        if (responses != null) {
                            List<SearchResponse> locationItems = new ArrayList<>();
                            List<SearchResponse> fieldItems = new ArrayList<>();
                            List<SearchResponse> userItems = new ArrayList<>();

                            // Items whose type is none of LOCATION, FIELD or USER are dropped. For
                            // example, types [LOCATION, USER, LOCATION] give two location rows, no
                            // field rows and one user row.
                            for (SearchResponse item : responses) {
                                if ("LOCATION".equals(item.getType())) {
                                    locationItems.add(item);
                                } else if ("FIELD".equals(item.getType())) {
                                    fieldItems.add(item);
                                } else if ("USER".equals(item.getType())) {
                                    userItems.add(item);
                                }
                            }
                            locationAdapter.setItems(locationItems);
                            fieldsAdapter.setItems(fieldItems);
                            usersAdapter.setItems(userItems);
                        } else {
                            // A null reply empties all sections, the same as an empty list would.
                            locationAdapter.clearItems();
                            fieldsAdapter.clearItems();
                            usersAdapter.clearItems();
                        }

                        if (responses == null || responses.size() == 0) {
                            listView.getEmptyView().setVisibility(View.VISIBLE);
                        }
                        // One notify on the merged adapter refreshes all three sections after
                        // their items were replaced.
                        adapter.notifyDataSetChanged();
                        listView.getSwipeToRefresh().setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the spinner stops; the results already shown stay in
                        // place.
                        listView.getSwipeToRefresh().setRefreshing(false);
                    }
                });
    }

    /**
     * The listener runs on every layout pass of the input's view tree. While the keyboard is open
     * the window gets a stable layout, and once it closes immersive mode is turned back on.
     */
    private void setupKeyboardToggle() {
        searchInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (UiUtils.isKeyboardOpen(searchInput.getRootView())) {
                    UiUtils.setStableLayout(SearchActivity.this.getWindow());
                } else {
                    UiUtils.enableImmersiveMode(SearchActivity.this.getWindow());
                }
            }
        });
    }

    /**
     * Opens the details screen for users; the search_action extra and the request code are both 2,
     * matching the user branch in SearchDetailsActivity.
     */
    void openUserSearch()
    {
        Intent intent = new Intent(this,SearchDetailsActivity.class);
        intent.putExtra("search_action",2);
        intent.putExtra("query",query);
        startActivityForResult(intent,2);
    }

    /**
     * Called by any section adapter when a result row is tapped.
     */
    @Override
    public void onResultSelected(SearchResponse response) {
        playClickSound();
        returnResult(response);
    }

    /**
     * Called by a section header's show-all button with that section's type string; an unknown
     * string only plays the click sound.
     */
    @Override
    public void onCategorySelected(String category) {
        playClickSound();
        if ("LOCATION".equals(category)) {
            openLocationSearch();
        } else if ("FIELD".equals(category)) {
            openFieldSearch();
        } else if ("USER".equals(category)) {
            openUserSearch();
        }
    }

    /**
     * Builds the reply for the caller: field results give the field's centre coordinates, location
     * results give their own coordinates, and user results give the user object. Any other type
     * returns early without setting a result, so the screen stays open.
     */
    void returnResult(SearchResponse response)
    {
        Intent intent = new Intent();
        if ("FIELD".equals(response.getType())) {
            App.getInstance().logEvent("search_res_terr");
            intent.putExtra("latitude", response.getField().getCenterLatitude());
            intent.putExtra("longitude", response.getField().getCenterLongitude());
        } else if ("LOCATION".equals(response.getType())) {
            App.getInstance().logEvent("search_res_loc");
            intent.putExtra("latitude", response.getLatitude());
            intent.putExtra("longitude", response.getLongitude());
        } else if ("USER".equals(response.getType())){
            App.getInstance().logEvent("search_res_user");
            intent.putExtra("user", response.getUser());
        }
        else {
            return;
        }

        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Opens the details screen for locations; the search_action extra and the request code are
     * both 0.
     */
    void openLocationSearch()
    {
        Intent intent = new Intent(this,SearchDetailsActivity.class);
        intent.putExtra("search_action",0);
        intent.putExtra("query",query);
        startActivityForResult(intent,0);
    }

    /**
     * Opens the details screen for fields; the search_action extra and the request code are both
     * 1.
     */
    void openFieldSearch()
    {
        Intent intent = new Intent(this,SearchDetailsActivity.class);
        intent.putExtra("search_action",1);
        intent.putExtra("query",query);
        startActivityForResult(intent,1);
    }

    /**
     * The request code is not checked: any OK reply carrying a search_result parcel is passed on
     * to this screen's caller, so one pick in the details list closes both screens. A cancelled
     * details screen leaves this one open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data!=null) {
                SearchResponse result = data.getParcelableExtra("search_result");
                if (result!=null) {
                    returnResult(result);
                }
            }
        }
    }

    /**
     * Binding must come before the adapters are attached because listView is a bound field. Each
     * section adapter is built with show-all enabled and reports taps back to this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        adapter = new MergeRecyclerAdapter();

        locationAdapter = new SearchLocationAdapter(true);
        locationAdapter.setListener(this);

        fieldsAdapter = new SearchFieldsAdapter(true);
        fieldsAdapter.setListener(this);

        usersAdapter = new SearchUsersAdapter(this,true);
        usersAdapter.setListener(this);

        adapter.addAdapter(locationAdapter);
        adapter.addAdapter(fieldsAdapter);
        adapter.addAdapter(usersAdapter);

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);

        listView.getEmptyView().setVisibility(View.GONE);
        // The search pipeline is wired only after the adapters exist, since performSearch uses all
        // of them.
        scheduleSearch();
        setupKeyboardToggle();
    }

    /**
     * Only the combined request is disposed here; the debounced text subscription was handed to
     * addDisposable instead.
     */
    @Override
    protected void onDestroy() {
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Fires after each edit, including one that empties the field, so clearing the input reaches
     * scheduleSearch as an empty string and clears the list.
     */
    @OnTextChanged(value = R.id.search_input, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onSearch(Editable s) {
        searchSubject.onNext(s.toString());
    }

    @OnClick(R.id.actionbar_back)
    void onHomeClicked() {
        playBackSound();
        finish();
    }

    /**
     * Whenever the window loses focus, the layout is switched to the stable mode.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            UiUtils.setStableLayout(getWindow());
        }
    }
}

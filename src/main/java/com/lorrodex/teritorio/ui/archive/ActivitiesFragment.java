/*
 * Shows a paged, pull-to-refresh list of archive entries, with a spinner choosing which of nine
 * feeds fills it. Spinner selection, swipe refresh and the scroll-end listener all go through
 * loadPage. loadPage picks a request from sortMode in fetchEntries and hands the result to the
 * adapter: page 1 replaces the list and any later page is appended. currentPage and sortMode are
 * the shared state, and sortMode decides both the request and whether further pages are asked for.
 * Item and image clicks are handed to the entry itself.
 */
package com.lorrodex.teritorio.ui.archive;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.archive.ArchiveEntry;
import com.lorrodex.teritorio.ui.BaseFragment;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.reactivex.Single;

import java.util.List;

public class ActivitiesFragment extends BaseFragment implements ActivitiesAdapter.ItemListener {
    @BindView(R.id.activities_spinner) AppCompatSpinner spinner;
    @BindView(R.id.activities_list) SuperRecyclerView listView;
    @BindView(R.id.empty_title) TextView emptyTitle;

    /**
     * Last page that came back with entries; a scroll-end request asks for currentPage + 1.
     */
    private int currentPage = 1;
    private ActivitiesAdapter adapter;
    /**
     * Index of the selected spinner option: 0 is the general feed, and 1 to 8 pick the filtered,
     * paged requests.
     */
    private int sortMode = 0;

    private void loadPage(int page) {
        // Clearing pending subscriptions first disposes any response still in flight for an older
        // page or sort mode, so it cannot write into the list after the new request starts.
        if (disposables != null) disposables.clear();

        // Only a first page shows the full progress view; later pages rely on the more-progress at
        // the end of the list.
        if (page == 1) listView.showProgress();

        addDisposable(fetchEntries(page)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                    public void handleEntries(List<? extends ArchiveEntry> newEntries) {
                        // An empty page 1 clears the list so the empty view shows; an empty later
                        // page leaves both the list and currentPage unchanged.
                        if (newEntries == null || newEntries.isEmpty()) {
                            if (page == 1) adapter.setEntries(null);
                        } else {
                            if (page == 1) adapter.setEntries((List) newEntries);
                            else adapter.appendEntries((List) newEntries);
                            // Set only on a non-empty result: if page 3 returns entries,
                            // currentPage becomes 3 and the next scroll-end request asks for page
                            // 4.
                            currentPage = page;
                        }

                        // The adapter is attached on the first response rather than in
                        // onCreateView, so the list stays behind the progress view until data
                        // arrives; on later loads only the recycler is shown again.
                        if(listView.getAdapter() == null) listView.setAdapter(adapter);
                        else listView.showRecycler();

                        // The general feed is requested without a page number, so here the list is
                        // marked as already loading more, which keeps the scroll-end listener from
                        // asking for further pages.
                        if (sortMode == 0) listView.setLoadingMore(true);

                        // All three indicators are reset whichever one started the load, because
                        // the same handler serves the first load, refresh and paging.
                        listView.hideProgress();
                        listView.hideMoreProgress();
                        listView.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure only the indicators stop; the list keeps what it showed and
                        // currentPage is unchanged.
                        listView.hideProgress();
                        listView.hideMoreProgress();
                        listView.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The observer is raw-typed, so the result arrives as an Object and is
                        // cast back to a list here.
                        handleEntries((List) o);
                    }
                }));
    }

    /**
     * Maps sortMode to a request: 1 to 8 select paged queries for the given page, and any other
     * value, including 0, falls through to the feed call, which takes no page.
     */
    private Single<? extends List<? extends ArchiveEntry>> fetchEntries(int page) {
        if (sortMode == 1) return ApiClient.getService().getAttackerFieldAttacks(page);
        else if (sortMode == 2) return ApiClient.getService().getAssaultedFieldAttacks(page);
        else if (sortMode == 3) return ApiClient.getService().getFieldImprovements(page);
        else if (sortMode == 4) return ApiClient.getService().getFieldBoosts(page);
        else if (sortMode == 5) return ApiClient.getService().getFieldTimeouts(page);
        else if (sortMode == 6) return ApiClient.getService().getUserTimeouts(page);
        else if (sortMode == 7) return ApiClient.getService().getUserImprovements(page);
        else if (sortMode == 8) return ApiClient.getService().getUserEarnings(page);

        return ApiClient.getService().getArchiveFeed();
    }

    private void setupSpinner() {
        // Options come from the string array in resource order, so the position passed to the
        // listener doubles as the sortMode value; reordering the array changes which request each
        // option sends.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(),
                R.layout.spinner_item_activities,
                getResources().getStringArray(R.array.activities_options));
        spinner.setPopupBackgroundResource(R.drawable.spinner_activities_popup_bg);
        spinner.setAdapter(adapter);
        // Option 0 is selected before the listener is attached, which matches the default sortMode
        // of 0.
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                playClickSound();

                // A new sort always restarts at page 1, so a page number from the previous mode is
                // never reused.
                sortMode = position;
                currentPage = 1;
                loadPage(1);

                logSortEvent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // ignore
            }
        });
    }

    /**
     * Sends an analytics event named after the chosen sort; option 0 has no event name and logs
     * nothing.
     */
    private void logSortEvent() {
        String eventName = null;

        if (sortMode == 1) eventName = "activity_sort_my_attack";
        else if (sortMode == 2) eventName = "activity_sort_attacks_on_me";
        else if (sortMode == 3) eventName = "activity_sort_field_imprv";
        else if (sortMode == 4) eventName = "activity_sort_power_up";
        else if (sortMode == 5) eventName = "activity_sort_terr_timeout";
        else if (sortMode == 6) eventName = "activity_sort_timeout";
        else if (sortMode == 7) eventName = "activity_sort_user_imprv";
        else if (sortMode == 8) eventName = "activity_sort_gold";

        if (eventName != null) {
            App.getInstance().logEvent(eventName);
        }
    }

    @Override
    public void onItemClick(ArchiveEntry entry) {
        playClickSound();
        // What a click does is left to the entry's own type, which receives the context to act
        // with.
        entry.onItemClicked(getContext());
    }

    @Override
    public void onImageClick(ArchiveEntry entry) {
        playClickSound();
        entry.onImageClicked(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activities, container, false);
        ButterKnife.bind(this, view);

        // The adapter is created here but attached to the list only once the first page arrives in
        // loadPage.
        adapter = new ActivitiesAdapter(getContext(), this);
        listView.getRecyclerView().setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The trailing 1 sets how close to the end of the list the last visible item must be
        // before more items are asked for.
        listView.setupMoreListener(new com.malinskiy.superrecyclerview.OnMoreListener() {
            @Override
            public void onMoreAsked(int itemsBefore, int maxLastVisible, int amountVisible) {
                // load more only once at least 10 items are present
                if (itemsBefore < 10) {
                    // Under ten items the list is treated as complete: the more-progress is hidden
                    // and no request is made, so a first page of 7 entries never leads to page 2.
                    listView.hideMoreProgress();
                    return;
                }

                loadPage(currentPage + 1);
            }
        }, 1);

        listView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads page 1 of whichever sort mode is currently selected.
                loadPage(1);
            }
        });

        emptyTitle.setText(R.string.activities_no_data);

        setupSpinner();
        loadPage(1);

        // The archive is marked read as soon as the view is built, before any entries have
        // arrived.
        CacheManager.getInstance().markArchiveRead();

        return view;
    }
}

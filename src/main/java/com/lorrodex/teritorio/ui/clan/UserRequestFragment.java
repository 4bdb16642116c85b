/*
 * Lists the user's outgoing clan join requests page by page and lets the user cancel a request or
 * open its clan from a popup. Loading works like the invitations list: page marks the next page to
 * fetch, and non-empty pages are set or appended. Empty or failed pages stop the spinners and, on
 * page 1, show the empty view. Cancelling sends the clan and request ids to the API and removes
 * the entry on a 2xx reply. refresh lets a holder of this fragment restart loading from page 1.
 */
package com.lorrodex.teritorio.ui.clan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.ClanRequest;
import com.lorrodex.teritorio.ui.BaseFragment;
import com.lorrodex.teritorio.ui.clan.adapter.ClanListBaseAdapter;
import com.lorrodex.teritorio.ui.clan.adapter.ClanRequestAdapter;
import com.lorrodex.teritorio.ui.widget.PopupWindowBuilder;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

import retrofit2.Response;

public class UserRequestFragment extends BaseFragment implements ClanListBaseAdapter.ClanClickListener<ClanRequest> {
    private ClanRequestAdapter adapter;
    @BindView(R.id.clan_request_list) SuperRecyclerView listView;
    @BindView(R.id.empty_title) TextView emptyTitle;
    @BindView(R.id.empty_message) TextView emptyMessage;
    /**
     * Next 1-based page to request; reset by refresh and advanced after each non-empty page.
     */
    private int page;

    public UserRequestFragment() {
        this.page = 1;
    }

    private void cancelRequest(final ClanRequest request) {
        // Both callbacks dismiss the progress indicator. HTTP failures arrive in onSuccess as a
        // Response and go to handleResponse.
        this.showProgress();
        addDisposable(ApiClient.getService().cancelClanRequest(request.getClan().getId(), request.getId()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
            @Override
            public void onSuccess(Response<Void> response) {
                UserRequestFragment.this.dismissProgress();
                if (response.isSuccessful()) {
                    UserRequestFragment.this.adapter.removeRequest(request);
                }
                else {
                    UserRequestFragment.this.handleResponse(response);
                }

            }

            @Override
            public void onError(Throwable err) {
                UserRequestFragment.this.dismissProgress();
                UserRequestFragment.this.handleError(err);
            }
        }));
    }

    public static UserRequestFragment newInstance() {
        return new UserRequestFragment();
    }

    private void loadRequests() {
        addDisposable(ApiClient.getService().getClanRequests(page).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<ClanRequest>>() {
            @Override
            public void onSuccess(List<ClanRequest> requests) {
                if (requests != null && !requests.isEmpty()) {
                    // Page 1 replaces the adapter's rows, so a refresh swaps in fresh data when
                    // the first page is non-empty; later pages append.
                    if (UserRequestFragment.this.page == 1) {
                        UserRequestFragment.this.adapter.setRequests(requests);
                    } else {
                        UserRequestFragment.this.adapter.addRequests(requests);
                    }

                    if (UserRequestFragment.this.listView.getAdapter() == null) {
                        UserRequestFragment.this.listView.setAdapter(UserRequestFragment.this.adapter);
                    }

                    // For example, after pages 1 and 2 succeed, page is 3, and the next scroll or
                    // load asks for page 3.
                    ++UserRequestFragment.this.page;
                } else {
                    UserRequestFragment.this.showEmptyState();
                }

            }

            @Override
            public void onError(Throwable err) {
                // An error is handled like an empty page, and page is not advanced.
                UserRequestFragment.this.showEmptyState();
            }
        }));
    }

    private void showEmptyState() {
        if (this.page == 1) {
            // 0 equals View.VISIBLE. The empty view is shown only while nothing has loaded.
            this.listView.getEmptyView().setVisibility(0);
        }

        this.listView.hideMoreProgress();
        this.listView.hideProgress();
    }

    @Override
    public void onItemClick(View view, final ClanRequest item) {
        PopupWindowBuilder builder = new PopupWindowBuilder(this.getContext());
        builder.setTitle(item.getClan().getName());
        builder.addOption(R.string.clan_user_option_cancel_request, new PopupWindowBuilder.OnOptionClickListener() {
            @Override
            public void onClick() {
                UserRequestFragment.this.cancelRequest(item);
            }
        });
        builder.addOption(R.string.clan_user_option_view_clan, new PopupWindowBuilder.OnOptionClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(UserRequestFragment.this.getContext(), ClanActivity.class);
                intent.putExtra("clan", item.getClan());
                UserRequestFragment.this.startActivity(intent);
            }
        });
        builder.show(view);
    }

    public void refresh() {
        // Setting page to 1 makes the next non-empty result replace the list instead of appending
        // to it.
        page = 1;
        loadRequests();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clan_user_requests, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Created before loadRequests so the first callback can fill it.
        adapter = new ClanRequestAdapter(getContext(), this);
        emptyTitle.setText(R.string.clan_user_requests_empty_title);
        listView.getRecyclerView().setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore,
                           int maxLastVisiblePosition) {
                // Fewer than a full page loaded means there is nothing more to fetch
                if (overallItemsCount < 10) {
                    listView.hideMoreProgress();
                }
                else {
                    loadRequests();
                }

            }
        }, 1);
        loadRequests();
        return view;
    }
}

/*
 * Base for paged clan lists. It reads the clan id from the fragment's arguments, inflates the
 * layout, binds the views and sets up the list's paging listener, then starts the first load.
 * Subclasses supply loadPage, whose Disposable loadData passes to addDisposable, along with the
 * empty-state texts and, optionally, the layout. onLoadError is the shared failure path: it shows
 * the empty view only for the first page and hides both progress indicators.
 */
package com.lorrodex.teritorio.ui.clan;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.BaseFragment;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.reactivex.disposables.Disposable;

public abstract class ClanMembersBaseFragment extends BaseFragment {

    @BindView(R.id.clan_member_list) protected SuperRecyclerView listView;
    @BindView(R.id.empty_title) protected TextView emptyTitle;
    @BindView(R.id.empty_message) protected TextView emptyMessage;

    protected long clanId;

    /**
     * Progress is shown by the host activity, which must be a BaseActivity for this cast to work.
     */
    @Override
    public void showProgress() {
        ((BaseActivity)getActivity()).showProgress();
    }

    @Override
    public void dismissProgress() {
        ((BaseActivity)getActivity()).dismissProgress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getLong returns 0 if "clan_id" is absent.
        clanId = getArguments().getLong("clan_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);

        listView.getRecyclerView().setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The same rule as the invite screen applies: with fewer than 10 items shown, no further
        // page is requested.
        listView.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                if (numberOfItems < 10) {
                    listView.hideMoreProgress();
                } else {
                    loadData();
                }
            }
        } , 1);

        emptyTitle.setText(getEmptyTitleRes());
        emptyMessage.setText(getEmptyMessageRes());
        // Runs before the view is returned, so a subclass's page counter must already be set.
        loadData();

        return view;
    }

    /**
     * Each call starts one loadPage request and registers its Disposable.
     */
    protected void loadData() {
        addDisposable(loadPage());
    }

    protected abstract Disposable loadPage();
    protected abstract int getEmptyTitleRes();
    protected abstract int getEmptyMessageRes();

    /**
     * Default layout, which ClanInvitesFragment replaces with its own.
     */
    protected int getLayoutId() {
        return R.layout.fragment_clan_members;
    }

    /**
     * The page argument decides whether the empty state appears: only a failed or empty first page
     * shows it.
     */
    protected void onLoadError(int page) {
        if (page == 1) {
            listView.getEmptyView().setVisibility(View.VISIBLE);
        }
        listView.hideMoreProgress();
        listView.hideProgress();
    }
}

/*
 * Lists finished clan challenges. onCreate sets up a linear list backed by
 * ClanChallengeHistoryAdapter and makes one API request, whose result is handed to the adapter. A
 * progress view is shown during the request and hidden on success or failure, and a failure shows
 * a network error. There is no reload; the list is fetched once per creation.
 */
package com.lorrodex.teritorio.ui.clan;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.ClanChallenge;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.clan.adapter.ClanChallengeHistoryAdapter;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

public class ClanChallengeHistoryActivity extends BaseActivity {
    private ClanChallengeHistoryAdapter adapter;

    @BindView(R.id.clan_challenge_history_list)
    RecyclerView listView;
    @BindView(R.id.clan_challenge_history_progress)
    View progressView;

    /**
     * A null list leaves the adapter unchanged, while an empty list is passed to it as is.
     */
    private void loadHistory() {
        progressView.setVisibility(View.VISIBLE);
        addDisposable(ApiClient.getService().getFinishedClanChallenges()
                .subscribeWith(new DisposableSingleObserver<List<ClanChallenge>>() {
                    @Override
                    public void onSuccess(List<ClanChallenge> challenges) {
                        if (challenges != null) {
                            adapter.setChallenges(challenges);
                        }
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressView.setVisibility(View.GONE);
                        showNetworkError(e);
                    }
                }));
    }

    @OnClick(R.id.clan_challenge_history_close)
    void onCloseClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan_challenge_history);
        ButterKnife.bind(this);
        adapter = new ClanChallengeHistoryAdapter();
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        // Loading starts only after the adapter is attached, since onSuccess writes into it.
        loadHistory();
    }
}

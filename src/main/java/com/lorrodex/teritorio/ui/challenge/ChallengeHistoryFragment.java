/*
 * Hosts the list of finished challenges. It wires a ChallengeHistoryAdapter into the RecyclerView
 * and makes one request for up to 20 finished challenges. The result either fills the adapter or
 * reveals the empty layout, and the progress view is hidden on success and on error. A rematch tap
 * returns through onRematch and is passed to the host activity.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.BaseFragment;

import java.util.List;

public class ChallengeHistoryFragment extends BaseFragment
    implements ChallengeHistoryAdapter.RematchListener {

  @BindView(R.id.challenges_progress) View progressView;
  @BindView(R.id.challenges_list) RecyclerView recyclerView;
  @BindView(R.id.challenges_empty) View emptyLayout;
  @BindView(R.id.empty_message) TextView emptyMessage;

  private ChallengeHistoryAdapter adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_challenge_history, container, false);
    ButterKnife.bind(this, view);

    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // The fragment registers itself as the rematch listener, and the adapter holds it only weakly.
    adapter = new ChallengeHistoryAdapter(this);
    recyclerView.setAdapter(adapter);

    // The shared empty layout's title is hidden, so only the challenge-specific message shows.
    view.findViewById(R.id.empty_title).setVisibility(View.GONE);
    emptyMessage.setText(R.string.challenges_empty_message);

    // Runs on every view creation, so a recreated view fetches the list again.
    loadChallenges();

    return view;
  }

  private void loadChallenges() {
    progressView.setVisibility(View.VISIBLE);
    addDisposable(ApiClient.getService().getFinishedChallenges(20).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<Challenge>>() {
      @Override
      public void onSuccess(List<Challenge> challenges) {
        progressView.setVisibility(View.GONE);
        // Null and empty results are handled the same way. The adapter is left untouched, so its
        // count stays zero.
        if (challenges == null || challenges.isEmpty()) {
          emptyLayout.setVisibility(View.VISIBLE);
        } else {
          adapter.setChallenges(challenges);
        }
      }

      @Override
      public void onError(Throwable
 throwable) {
        progressView.setVisibility(View.GONE);
        handleError(throwable);
      }
    }));
  }

  @Override
  public void onRematch(Challenge challenge) {
    // getActivity() is null once the fragment is detached. Otherwise the host must be a
    // BaseActivity, or the cast fails.
    if (getActivity() != null) {
      ((BaseActivity) getActivity()).fetchChallengeAndOpen(challenge);
    }
  }
}

/*
 * Offers a swipeable stack of suggested opponents and starts a challenge against the one chosen.
 * Startup runs in order: the stake is fetched and given to the adapter first, and only then are
 * suggestions loaded, so cards are built with the price already set. Swiping right and tapping a
 * card's action button both lead to startChallenge. startChallenge creates the challenge on the
 * server, then hands it to BaseActivity either through the reward-video path or to open it.
 * Emptying the stack fetches a new batch, and any result returned from a launched screen ends this
 * activity.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;

import java.util.List;

import link.fls.swipestack.SwipeStack;

import retrofit2.Response;

public class ChallengeSwipeActivity extends BaseActivity
    implements ChallengeSwipeAdapter.SwipeListener {

  @BindView(R.id.challenge_swipe) SwipeStack swipeStack;
  @BindView(R.id.challenge_swipe_progress) View progressView;

  private ChallengeSwipeAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_challenge_swipe);

    // Copies the current window attributes and changes only the width and height, so the window
    // fills the screen and keeps its other settings.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    Window window = getWindow();
    params.copyFrom(window.getAttributes());
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(params);

    ButterKnife.bind(this);

    // The activity acts as the adapter's listener for each card's action, cancel and next buttons.
    adapter = new ChallengeSwipeAdapter(this);
    swipeStack.setAdapter(adapter);
    swipeStack.setListener(new SwipeStack.SwipeStackListener() {
      @Override
      public void onStackEmpty() {
        // Passing false means an empty refill shows an empty stack instead of closing the
        // activity.
        loadSuggestions(false);
      }

      @Override
      public void onViewSwipedToLeft(int position) {
        // No action for this swipe direction
      }

      @Override
      public void onViewSwipedToRight(int position) {
        // position indexes the adapter's list, whose items are User objects.
        startChallenge((User) adapter.getItem(position));
      }
    });

    loadPrice();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Whichever screen returns, its data is passed on with RESULT_OK and this activity closes. The
    // request and result codes are not examined.
    setResult(RESULT_OK, data);
    finish();
  }

  private void loadPrice() {
    addDisposable(ApiClient.getService().getChallengeStake().subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Integer>() {
      @Override
      public void onSuccess(Integer price) {
        // Without a stake there is nothing to offer, so a null value or a failed request closes
        // the activity.
        if (price != null) {
          adapter.setPrice(price);
          loadSuggestions(true);
        } else {
          finish();
        }
      }

      @Override
      public void onError(Throwable throwable) {
        finish();
      }
    }));
  }

  private void loadSuggestions(final boolean initialLoad) {
    progressView.setVisibility(View.VISIBLE);
    addDisposable(ApiClient.getService().getChallengeSuggestions(15).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<User>>() {
      @Override
      public void onSuccess(List<User> suggestions) {
        // Only the first load closes the activity, with a toast, when nobody is suggested. Later
        // refills fall through to the other branch and set the list even if it is empty.
        if (initialLoad && (suggestions == null || suggestions.isEmpty())) {
          finish();
          showToast(getString(R.string.challenge_suggestion_not_available));
        } else {
          progressView.setVisibility(View.GONE);
          // The stack is reset before the new users arrive, so it starts again from the top of the
          // fresh list.
          swipeStack.resetStack();
          adapter.setUsers(suggestions);
        }
      }

      @Override
      public void onError(Throwable throwable) {
        // On error the activity stays open, and the stack is left as it was.
        progressView.setVisibility(View.GONE);
        showNetworkError(throwable);
      }
    }));
  }

  @Override
  public void onChallengeUser(User user) {
    startChallenge(user);
  }

  @Override
  public void onCancelChallenge() {
    finish();
  }

  @Override
  public void onNext() {
    // Next acts as a left swipe, which the stack listener ignores, so the card is simply skipped.
    swipeStack.swipeTopViewToLeft();

  }

  public void startChallenge(final User user) {
    // The tracking event is recorded once per attempt, whether the attempt came from a swipe or a
    // button.
    App.getInstance().trackEvent("challenge_user");

    progressView.setVisibility(View.VISIBLE);
    // The stack is hidden while the request runs, so no other card can be swiped in the meantime.
    swipeStack.setVisibility(View.INVISIBLE);

    addDisposable(ApiClient.getService().createChallenge(user.getId()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Challenge>>() {
      @Override
      public void onSuccess(Response<Challenge> challengeResponse) {
        progressView.setVisibility(View.GONE);
        Challenge challenge = challengeResponse.body();
        // A response can arrive without a network error yet still have a failing status or an
        // empty body. Either case goes to handleError and closes the activity.
        if (challengeResponse.isSuccessful() && challenge != null) {
          // While a daily reward remains, the challenge goes through the reward-video path.
          // Otherwise it is opened directly.
          if (CacheManager.getInstance().hasDailyRewardLeft()) {
            showChallengeAttemptRewardVideo(challenge);
          } else {
            openChallenge(challenge, false);
          }
        } else {
          handleError(challengeResponse);
          finish();
        }
      }

      @Override
      public void onError(Throwable throwable) {
        progressView.setVisibility(View.GONE);
        swipeStack.setVisibility(View.VISIBLE);
        showNetworkError(throwable);
        finish();
      }
    }));
  }
}

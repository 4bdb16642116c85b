/*
 * Routes the app's launch. onCreate checks the cached user token and either leaves for
 * registration or club choice, or calls loadUser. loadUser fetches the signed-in user, caches it
 * and hands it to openStartScreen, which picks the next screen from the user's training state and
 * starts it in a fresh task. A failed response goes to handleResponseError, while a network error
 * opens a dialog whose retry calls loadUser again and whose exit finishes this activity.
 */
package com.lorrodex.teritorio.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.map.MapActivity;
import com.lorrodex.teritorio.ui.map.TrainingMapActivity;
import com.lorrodex.teritorio.ui.tutorial.TrainingTransitionActivity;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;

import io.reactivex.observers.DisposableSingleObserver;

import retrofit2.Response;

/**
 * The launcher. Without a signed-in user it resumes a cached registration or starts at the club
 * choice. Otherwise it reloads the user and opens the training map, the training transition or
 * the map, handing on the extras and data a notification started it with.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tests show hasUserToken is false with no token and also with only a client token, so
        // a device holding just an app token takes this branch too.
        if (!CacheManager.getInstance().hasUserToken()) {
            if (CacheManager.getInstance().getRegistrationRequest() != null) {
                // This path leaves the activity open; only the club-choice path below calls
                // finish.
                openRegister();
            } else {
                openClubSelection();
                finish();
            }
            return;
        }
        loadUser();
    }

    @Override
    protected boolean shouldObserveEvents() {
        return false;
    }

    private void loadUser() {
        showProgress();
        // Because the body is wrapped in Response, an HTTP error status arrives in onSuccess as an
        // unsuccessful response, and onError is left for failures with no response at all.
        addDisposable(ApiClient.getService().getMe().subscribeWith(new DisposableSingleObserver<Response<User>>() {
            @Override
            public void onSuccess(Response<User> response) {
                dismissProgress();
                // A successful status with an empty body is handled like an error response.
                if (response.isSuccessful() && response.body() != null) {
                    // The user is cached before any screen is started.
                    CacheManager.getInstance().setUser(response.body());
                    openStartScreen(response.body());
                } else {
                    handleResponseError(response, false);
                }
            }

            @Override
            public void onError(Throwable error) {
                dismissProgress();
                showNetworkError(error);
                // Retry calls loadUser again, which shows the progress indicator anew; exit
                // finishes the launcher.
                showDialogWithButtons(null, getString(R.string.error_network), getString(R.string.action_retry),
                        getString(R.string.action_exit), false, new ConfirmDialog.CancelListener() {
                            @Override
                            public void onConfirm() {
                                loadUser();
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });
            }
        }));
    }

    /**
     * Training mode is switched on for a training in progress and off once the training is over;
     * nothing else ends it.
     */
    private void openStartScreen(User user) {
        Class<?> screen;
        // In-progress is checked first, so it wins if the user reports both states.
        if (user.isTrainingInProgress()) {
            CacheManager.getInstance().setTrainingMode(true);
            screen = TrainingMapActivity.class;
        } else if (user.isTrainingInTransition()) {
            // The transition case leaves the cached training mode as it was.
            screen = TrainingTransitionActivity.class;
        } else {
            CacheManager.getInstance().setTrainingMode(false);
            screen = MapActivity.class;
        }
        Intent intent = new Intent(this, screen);
        // Extras are copied only when present, so whichever screen opens receives what this
        // launcher was started with.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // The data URI is copied even when it is null.
        intent.setData(getIntent().getData());
        // NEW_TASK with CLEAR_TASK makes the chosen screen the root of a new task and drops this
        // launcher from the back stack, which is why no finish call follows.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}

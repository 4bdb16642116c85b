/*
 * Polls the server for training info every five seconds while the screen is in the foreground,
 * showing a progress view while the reply reports a transition state and switching to a reward
 * message and continue button once it no longer does. The poll runnable starts a request and then
 * reschedules itself, onResume starts polling unless completion was already seen, onPause cancels
 * it, and a finished reply sets completed and cancels the queued poll. The continue button opens
 * the main activity.
 */
package com.lorrodex.teritorio.ui.tutorial;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.TrainingInfo;
import com.lorrodex.teritorio.ui.BaseActivity;

public class TrainingTransitionActivity extends BaseActivity {
    @BindView(R.id.training_complete_reward)
    TextView awardView;
    @BindView(R.id.training_complete_message)
    TextView messageView;
    @BindView(R.id.training_complete_action)
    View completeButton;
    @BindView(R.id.training_complete_progress)
    View progressView;

    private final Handler handler = new Handler();
    /**
     * Set once the server reports training is no longer in transition and never cleared, so later
     * resumes do not restart polling.
     */
    private boolean completed;
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // The request is asynchronous, so the next run is queued below before this reply
            // arrives; a slow reply can overlap the next poll.
            loadTrainingInfo();
            // Re-run after 5 seconds, if not cancelled.
            handler.postDelayed(pollRunnable, 5000L);
        }
    };

    private void loadTrainingInfo() {
        addDisposable(ApiClient.getService().getTrainingInfo()
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                    public void handleTrainingInfo(TrainingInfo trainingInfo) {
                        dismissProgress();
                        // A null reply leaves the views as they are and polling goes on.
                        if (trainingInfo != null) {
                            awardView.setText(String.valueOf(trainingInfo.getDiamondAward()));
                            if (trainingInfo.isTransitionState()) {
                                messageView.setText(R.string.training_complete_message_transition);
                                progressView.setVisibility(View.VISIBLE);
                                completeButton.setVisibility(View.GONE);
                            } else {
                                messageView.setText(R.string.training_complete_message);
                                completeButton.setVisibility(View.VISIBLE);
                                progressView.setVisibility(View.GONE);
                                // removeCallbacks drops the run that was queued when this request
                                // was sent, so no poll follows the finished reply.
                                completed = true;
                                handler.removeCallbacks(pollRunnable);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are ignored; the next poll tries again.
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // The observer is raw, so the result is cast here and must be a
                        // TrainingInfo.
                        handleTrainingInfo((TrainingInfo) result);
                    }
                }));
    }

    @OnClick(R.id.training_complete_action)
    void onCompleteClick() {
        openMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_transition);
        ButterKnife.bind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!completed) {
            // post rather than postDelayed makes the first fetch happen at once on each resume,
            // with later fetches five seconds apart.
            handler.post(pollRunnable);
        }
    }
}

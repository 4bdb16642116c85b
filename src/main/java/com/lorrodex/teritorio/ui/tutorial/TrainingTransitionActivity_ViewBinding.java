/*
 * Connects TrainingTransitionActivity's annotated fields and click handler to views in a given
 * source view, and clears them again on unbind. The constructor looks up each required view by id,
 * stores it on the target and attaches the click listener; unbind nulls every field and removes
 * that listener, and may run only once.
 */
package com.lorrodex.teritorio.ui.tutorial;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class TrainingTransitionActivity_ViewBinding implements Unbinder {
    private TrainingTransitionActivity target;

    private View completeButtonView;

    public TrainingTransitionActivity_ViewBinding(final TrainingTransitionActivity target,
                                                  View source) {
        this.target = target;

        target.awardView = Utils.findRequiredViewAsType(source, R.id.training_complete_reward,
                "field 'awardView'", TextView.class);
        target.messageView = Utils.findRequiredViewAsType(source, R.id.training_complete_message,
                "field 'messageView'", TextView.class);
        View view;
        // One lookup serves both the completeButton field and the onCompleteClick handler, and the
        // view is kept here so unbind can detach the listener.
        view = Utils.findRequiredView(source, R.id.training_complete_action, "field 'completeButton' and method 'onCompleteClick'");
        target.completeButton = view;
        completeButtonView = view;
        // ButterKnife's debouncing listener drops rapid repeat clicks, so onCompleteClick is not
        // fired twice by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onCompleteClick();
            }
        });
        target.progressView = Utils.findRequiredView(source, R.id.training_complete_progress, "field 'progressView'");
    }

    @Override
    public void unbind() {
        TrainingTransitionActivity target = this.target;
        if (target == null) {
            // A second unbind throws, because target was nulled by the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.awardView = null;
        target.messageView = null;
        target.completeButton = null;
        target.progressView = null;

        completeButtonView.setOnClickListener(null);
        completeButtonView = null;
    }
}

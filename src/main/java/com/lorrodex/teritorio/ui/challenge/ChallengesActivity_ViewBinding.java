/*
 * Connects a ChallengesActivity to its layout. The constructor looks up four views by id and
 * stores them in the activity's fields, then attaches debouncing click listeners to the find,
 * training and back buttons that call the matching activity methods. unbind reverses this by
 * nulling those fields and removing the listeners, and it may run only once per binding.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ChallengesActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private ChallengesActivity target;
    /**
     * The button views are kept only so unbind can remove their listeners; none of them is stored
     * on the activity.
     */
    private View findButton;
    private View trainingButton;
    private View backButton;

    public ChallengesActivity_ViewBinding(final ChallengesActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, so the layout must contain all four views.
        target.challengeDailyContainer = Utils.findRequiredViewAsType(source, R.id.profile_challenge_daily_container, "field 'challengeDailyContainer'", ViewGroup.class);
        target.challengeActive = Utils.findRequiredViewAsType(source, R.id.profile_challenge_active, "field 'challengeActive'", TextView.class);
        target.tabsContainer = Utils.findRequiredViewAsType(source, R.id.challenges_tab_container, "field 'tabsContainer'", ViewGroup.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.challenges_pager, "field 'viewPager'", ViewPager.class);
        findButton = Utils.findRequiredView(source, R.id.challenges_find, "method 'onFindChallengeClick'");
        // The debouncing listener suppresses rapid repeated taps, so a quick double tap does not
        // run onFindChallengeClick twice.
        findButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onFindChallengeClick();
            }
        });
        trainingButton = Utils.findRequiredView(source, R.id.challenges_training, "method 'onChallengeTrainingClick'");
        trainingButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onChallengeTrainingClick();
            }
        });
        backButton = Utils.findRequiredView(source, R.id.challenges_back, "method 'onBackClicked'");
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBackClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy is taken before target is cleared, so the rest of unbind can still reach
        // the activity's fields.
        ChallengesActivity t = target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        t.challengeDailyContainer = null;
        t.challengeActive = null;
        t.tabsContainer = null;
        t.viewPager = null;

        // Removing the listeners means the views no longer hold the anonymous classes that capture
        // the activity.
        findButton.setOnClickListener(null);
        findButton = null;
        trainingButton.setOnClickListener(null);
        trainingButton = null;
        backButton.setOnClickListener(null);
        backButton = null;
    }
}

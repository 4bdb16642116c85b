/*
 * A compact upgrade control built from an inflated layout. It shows either an idle state (rating
 * stars plus an action button) or a pending state (a progress area whose cancel background level
 * tracks upgrade progress). Styled attributes set the cancel color and text, the star count and
 * the step size. onFinishInflate binds the child views, copies the stored fields into them, and
 * then calls updateViews. The pending, progress and rating setters write a field and then refresh
 * the affected views. A negative rating hides the stars.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;

public class UpgradeBtnSmall extends LinearLayout {
    @BindView(R.id.upgrade_rating) RatingBar upgrade_rating;
    @BindView(R.id.upgrade_action_text) TextView upgrade_action_text;
    @BindView(R.id.upgrade_action_button) TextView upgrade_action_button;
    @BindView(R.id.upgrade_action_cancel) TextView upgrade_action_cancel;
    @BindView(R.id.upgrade_action_progress) FrameLayout upgrade_action_progress;

    protected boolean upgradePending;
    protected float upgradeProgress;
    protected CharSequence upgradeActionText;
    protected String upgradeButtonText;
    /**
     * A negative value means "no rating" and keeps the rating bar hidden. It starts at -1, so
     * stars stay hidden until a rating of zero or more is set.
     */
    protected float upgradeRating = -1;

    protected int cancelColor;
    protected String cancelText;
    protected float stepSize;
    protected int maxLevel;

    public UpgradeBtnSmall(Context context) {
        super(context);
        init(context, null);
        // Views built in code are not inflated from XML and so never get onFinishInflate from the
        // framework. Calling it here binds the children and applies the initial state.
        onFinishInflate();
    }

    public UpgradeBtnSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UpgradeBtnSmall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        inflate(context, R.layout.upgrade_btn_small, this);

        cancelColor = ContextCompat.getColor(getContext(), R.color.blue_lightest);
        cancelText = context.getString(R.string.action_cancel);
        stepSize = 1.0f;
        maxLevel = 5;

        // Without attributes, the hard-coded defaults above stay in effect.
        if (attrs != null) {
            // The indexes read below must match the attribute positions in
            // R.styleable.UpgradeBtnSmall.
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.UpgradeBtnSmall, 0, 0);

            try {
                cancelColor = a.getColor(2, cancelColor);
                cancelText = a.hasValue(3) ? a.getString(3) : cancelText;
                stepSize = a.getFloat(6, 1);
                maxLevel = a.getInteger(4, 5);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            a.recycle();
        }

        if (isInEditMode()) {
            upgradeActionText = "Upgrade to 10";
            upgradeButtonText = "100";
        }
    }

    public void setPendingAndProgress(boolean upgradePending, float upgradeProgress) {
        this.upgradePending = upgradePending;
        this.upgradeProgress = upgradeProgress;

        updateViews();
    }

    public boolean isUpgradePending() {
        return upgradePending;
    }

    /**
     * Requires bound children. In the pending state, the rating and action button are hidden.
     */
    protected void updateViews() {
        if (upgradePending) {
            upgrade_action_progress.setVisibility(VISIBLE);
            // Drawable levels run from 0 to 10000, so progress is taken as a 0–1 fraction. For
            // example, 0.25 gives level 2500.
            upgrade_action_cancel.getBackground().setLevel(Math.round(upgradeProgress * 10000));
            upgrade_rating.setVisibility(GONE);
            upgrade_action_button.setVisibility(GONE);
        } else {
            upgrade_action_progress.setVisibility(GONE);
            upgrade_action_button.setText(upgradeButtonText);
            upgrade_action_button.setVisibility(VISIBLE);
            if (upgradeRating >= 0) {
                upgrade_rating.setRating(upgradeRating);
                upgrade_rating.setVisibility(VISIBLE);
            } else {
                upgrade_rating.setVisibility(GONE);
            }
        }
        // The action text is hidden whenever it is null or empty, in either state.
        if (TextUtils.isEmpty(upgradeActionText)) {
            upgrade_action_text.setVisibility(GONE);
        } else {
            upgrade_action_text.setVisibility(VISIBLE);
        }
    }
    public String getUpgradeActionText() {
        return upgradeActionText == null ? null : upgradeActionText.toString();
    }

    public String getUpgradeButtonText() {
        return upgradeButtonText;
    }

    public float getUpgradeRating() {
        return upgradeRating;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        // Applies the rating stored before binding, using the same negative-means-hidden rule as
        // setUpgradeRating.
        if (upgradeRating >= 0) {
            upgrade_rating.setRating(upgradeRating);
            upgrade_rating.setVisibility(VISIBLE);
        } else {
            upgrade_rating.setVisibility(GONE);
        }

        upgrade_action_text.setText(upgradeActionText);
        upgrade_action_button.setText(upgradeButtonText);
        upgrade_action_cancel.setText(cancelText);
        upgrade_action_cancel.setTextColor(cancelColor);
        upgrade_rating.setNumStars(maxLevel);
        upgrade_rating.setStepSize(stepSize);

        updateViews();
    }

    /**
     * Can be called before binding. The value is stored and then applied to the rating bar in
     * onFinishInflate.
     */
    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
        if (upgrade_rating != null) {
            upgrade_rating.setNumStars(maxLevel);
        }
    }

    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
        if (upgrade_rating != null) {
            upgrade_rating.setStepSize(stepSize);
        }
    }

    /**
     * Requires bound views. It can only reveal the text view. Hiding for null or empty text
     * happens on the next updateViews.
     */
    public void setUpgradeActionText(CharSequence upgradeActionText) {
        this.upgradeActionText = upgradeActionText;
        upgrade_action_text.setText(upgradeActionText);
        if (upgradeActionText != null && upgrade_action_text.getVisibility() == GONE) {
            upgrade_action_text.setVisibility(VISIBLE);
        }
    }

    public void setUpgradeButtonText(String upgradeButtonText) {
        this.upgradeButtonText = upgradeButtonText;
        upgrade_action_button.setText(upgradeButtonText);
    }

    public void setUpgradePending(boolean upgradePending) {
        this.upgradePending = upgradePending;
        updateViews();
    }

    public void setUpgradeProgress(float upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
        updateViews();
    }

    /**
     * Updates the stars directly, without updateViews, so it does not check the pending state.
     */
    public void setUpgradeRating(float upgradeRating) {
        this.upgradeRating = upgradeRating;
        if (upgradeRating >= 0) {
            upgrade_rating.setRating(upgradeRating);
            upgrade_rating.setVisibility(View.VISIBLE);
        } else {
            upgrade_rating.setVisibility(GONE);
        }
    }
}

/*
 * Shows a user's level number and the progress toward the next level through drawable levels.
 * onFinishInflate binds the child views and sets the border background. setUser then sets the
 * level on the background, on the text's first compound drawable and on the progress image. A user
 * without a title changes nothing, and the user itself must not be null.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.User;

public class UserLevelView extends FrameLayout {

    @BindView(R.id.user_level_value)
    TextView valueView;

    @BindView(R.id.user_level_progress)
    ImageView progressView;

    public UserLevelView(Context context) {
        super(context);
        initView(context);
    }

    public UserLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_user_level, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // Setting the background here means setUser finds a background whose level it can set.
        setBackgroundResource(R.drawable.user_level_border);
    }

    public void setUser(User user) {
        if (user.getUserTitle() != null) {
            int level = user.getUserTitle().getLevel();
            if (getBackground() != null) {
                getBackground().setLevel(level);
            }

            valueView.setText(String.valueOf(level));
            if (valueView.getCompoundDrawables().length > 0) {
                valueView.getCompoundDrawables()[0].setLevel(level);
            }

            // With no next title, the bar is shown full.
            float progress = 1f;
            if (user.getNextLevelUserTitle() != null) {
                int currentPoints = user.getExperiencePoints();
                int currentUserMinPoints = user.getUserTitle().getMinValue();

                int nextLevelMinPoints = user.getNextLevelUserTitle().getMinValue();
                // The points earned within the current level, divided by that level's span. For
                // example, a minimum of 100, a next minimum of 300 and 250 points give 150/200 =
                // 0.75.
                progress = ((float)(currentPoints - currentUserMinPoints)) / (nextLevelMinPoints - currentUserMinPoints);
            }

            // The fraction is scaled to the 0 to 10000 drawable level range and truncated, so 0.75
            // gives 7500.
            progressView.getDrawable().setLevel((int) (progress * 10000));
        }
    }
}

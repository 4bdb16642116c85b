/*
 * Loader image that shows a loader drawable and runs an animation on it while the view is attached
 * and visible. A custom interpolator turns the smooth animation into discrete steps.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.lorrodex.teritorio.R;

public class ProgressBar extends AppCompatImageView {

    private Animation loadingAnimation;

    public ProgressBar(Context context) {
        super(context);
        setupAnimation();
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAnimation();
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAnimation();
    }

    private void setupAnimation() {
        setImageResource(R.drawable.progres_loader);

        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_loader);
        loadingAnimation.setDuration(450);
        // Each 450 ms cycle is cut into six equal steps: floor(input * 6) / 6 maps 0.5 to 0.5 and
        // 0.99 to 5/6, holding each value for 75 ms, and only input 1.0 reaches 1.
        loadingAnimation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return (float) Math.floor(input * 6) / 6;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadingAnimation != null) {
            // The animation is restarted on each attach, because onDetachedFromWindow clears it.
            startAnimation(loadingAnimation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        // The null check covers calls made before setupAnimation has assigned the animation.
        if (loadingAnimation != null) {
            if (visibility == VISIBLE)
                startAnimation(loadingAnimation);
            else
                clearAnimation();
        }
        super.setVisibility(visibility);
    }
}

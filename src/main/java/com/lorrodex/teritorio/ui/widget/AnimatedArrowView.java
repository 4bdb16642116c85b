/*
 * Image view that, once built, shows an arrow bobbing back and forth forever along the direction
 * given by its rotation, using the yellow down arrow drawable when no image was set.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lorrodex.teritorio.R;

public class AnimatedArrowView extends android.support.v7.widget.AppCompatImageView {

    public AnimatedArrowView(Context context) {
        super(context);
        startArrowAnimation();
    }

    public AnimatedArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startArrowAnimation();
    }

    public AnimatedArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startArrowAnimation();
    }

    /**
     * Each constructor calls this once, so the direction comes from the rotation the view has at
     * that point; a later setRotation does not re-aim the running animation.
     */
    private void startArrowAnimation() {
        if (getDrawable() == null)
            setImageResource(R.drawable.tutorial_arrow_yellow_down);

        double angle = Math.toRadians(getRotation());

        // RELATIVE_TO_SELF values are fractions of the view's own size. Rotation 0 gives x = 0 and
        // y = 0.3, so the view moves 30% of its height toward the top. Rotation 90 gives x = 0.3
        // and y ≈ 0, so it moves 30% of its width to the right.
        float y = (float) Math.cos(angle) * 0.3f;
        float x = (float) Math.sin(angle) * 0.3f;

        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, x,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -y);

        anim.setDuration(400);
        // Infinite repeats in REVERSE mode make each 400 ms leg go out and then come back.
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());

        setAnimation(anim);
        anim.start();
    }
}

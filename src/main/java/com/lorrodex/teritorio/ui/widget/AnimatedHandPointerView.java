/*
 * Shows a hand pointer that acts out a gesture over a number of steps chosen by animateSteps.
 * Three or more steps run a looping AnimatorSet that fades in, slides right by one fixed distance
 * per step, fades out and snaps back. Two steps slide right once and back, and fewer steps bob the
 * hand downward. The set is kept in a field so that a new call or detaching from the window can
 * stop it. Its listeners are removed first so the end callback does not restart it.
 */
package com.lorrodex.teritorio.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

public class AnimatedHandPointerView extends AppCompatImageView {

    /**
     * Set by the last call with steps above 2; later calls with fewer steps cancel it but keep the
     * reference.
     */
    private AnimatorSet animatorSet;

    public AnimatedHandPointerView(Context context) {
        super(context);
    }

    public AnimatedHandPointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedHandPointerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void animateSteps(int steps, int viewScale) {
        // cancel() notifies listeners through onAnimationEnd, so the listeners are removed first;
        // otherwise the restart listener would start the old loop again.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }

        if (steps > 2) {
            // Distance per step in pixels: screen width divided by viewScale, e.g. 1080 / 4 = 270.
            // A viewScale of 0 throws ArithmeticException.
            int translateValue = getResources().getDisplayMetrics().widthPixels / viewScale;
            List<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(this, "alpha", 0, 1));
            int animationOffset = 0;
            // There are steps - 1 moves. With steps 4 and 270 px, the hand goes 0→270, 270→540 and
            // 540→810, 800 ms each, so it visits 4 positions.
            for (int step = 0; step < steps - 1; step++) {
                ObjectAnimator translation =
                        ObjectAnimator.ofFloat(this, "translationX", animationOffset, animationOffset + translateValue);
                animationOffset += translateValue;
                translation.setDuration(800);
                animators.add(translation);
            }
            animators.add(ObjectAnimator.ofFloat(this, "alpha",  1, 0));
            // A zero-length translation that puts translationX back to 0 after the fade-out, so
            // the next loop starts at the first position.
            animators.add(ObjectAnimator.ofFloat(this, "translationX", 0, 0));

            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
            animatorSet.playSequentially(animators);
            // restart the whole sequence once it has finished
            animatorSet.addListener(new link.fls.swipestack.util.AnimationUtils.AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restarts from the beginning each time the sequence ends. The loop stops only
                    // through the cancel paths, which remove this listener first.
                    animatorSet.start();
                }
            });
            animatorSet.start();
        } else {
            TranslateAnimation anim;

            // Two steps: one slide of translateValue absolute pixels to the right and back,
            // repeating every 800 ms.
            if (steps == 2) {
                int translateValue = getResources().getDisplayMetrics().widthPixels / viewScale;
                anim = new TranslateAnimation(0, translateValue, 0, 0);
                anim.setDuration(800);
            } else {
                // One step or fewer: bob down by 30% of the view's own height and back, 400 ms per
                // leg.
                anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.3f);
                anim.setDuration(400);
            }
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());

            setAnimation(anim);
            anim.start();
        }
        // Made visible in every branch, after the animation is set up.
        setVisibility(View.VISIBLE);
    }

    /**
     * Stops the looping set when the view leaves the window; a TranslateAnimation from the other
     * branch is not touched here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
    }
}

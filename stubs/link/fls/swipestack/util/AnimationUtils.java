package link.fls.swipestack.util;

import android.animation.Animator;

/**
 * Stands in for the unserved swipestack library's animation helpers: the called member only.
 */
public class AnimationUtils {

    /**
     * An animator listener that is told only of the end of an animation.
     */
    public abstract static class AnimationEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}

/*
 * Shrinks and fades ViewPager pages as they leave the center, and hides pages more than one page
 * away.
 */
package com.lorrodex.teritorio.ui.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.8f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        // The negated test also hides a NaN position.
        if (position < -1 || !(position <= 1)) {
            view.setAlpha(0);

        } else {
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Maps the scale range 0.8–1 onto alpha 0.5–1. For example, position 0.1 gives scale
            // 0.9 and alpha 0.75.
            float alphaFactor = (((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * (1 - MIN_ALPHA)) + MIN_ALPHA;
            view.setAlpha(alphaFactor);

        }
    }
}

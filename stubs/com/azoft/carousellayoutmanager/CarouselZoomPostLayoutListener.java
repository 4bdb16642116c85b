package com.azoft.carousellayoutmanager;

import android.view.View;

/**
 * Stands in for the unserved carousel library's zoom effect: items shrink with their distance from
 * the centre and move in to close the gap.
 */
public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public void transformChild(View child, float itemPositionToCenterDiff, int orientation) {
        // Full size at the centre, two thirds one item away, half two items away.
        float scale = 1f / (1f + 0.5f * Math.abs(itemPositionToCenterDiff));
        child.setScaleX(scale);
        child.setScaleY(scale);
        // Half of what the shrinking frees on each side is taken up by moving towards the centre.
        float shift = Math.signum(itemPositionToCenterDiff) * (1 - scale) / 2;
        if (orientation == CarouselLayoutManager.HORIZONTAL) {
            child.setTranslationX(-shift * child.getMeasuredWidth());
            child.setTranslationY(0);
        } else {
            child.setTranslationY(-shift * child.getMeasuredHeight());
            child.setTranslationX(0);
        }
    }
}

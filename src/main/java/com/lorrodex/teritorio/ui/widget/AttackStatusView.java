/*
 * Row of ten small star images showing two counts. The first positiveCount stars are full, the
 * next negativeCount are red and the rest are empty. The stars are created in onFinishInflate, and
 * every setter redraws all of them through updateStars, so the setters need those children to
 * exist.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrodex.teritorio.R;

public class AttackStatusView extends LinearLayout {

    /**
     * Counts start at 0 and are not range-checked; a sum above starCount just fills every star.
     */
    private int positiveCount = 0;
    private int negativeCount = 0;

    private int starCount = 10;

    public AttackStatusView(Context context) {
        super(context);
    }

    public AttackStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttackStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Example: positive 4 and negative 2 give stars 0-3 full, 4-5 red and 6-9 empty. Child i is
     * cast to ImageView, which matches the stars added in onFinishInflate.
     */
    private void updateStars() {
        for (int i = 0; i < starCount; i++) {
            ((ImageView) getChildAt(i)).setImageResource(
                    i < positiveCount ? R.drawable.star_small_full
                    : i < positiveCount + negativeCount ? R.drawable.star_small_red
                    : R.drawable.star_small_empty);
        }
    }

    public void setCounts(int positiveCount, int negativeCount) {
        this.positiveCount = positiveCount;
        this.negativeCount = negativeCount;
        updateStars();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOrientation(HORIZONTAL);
        // Sample counts so the layout editor preview shows all three kinds of star.
        if (isInEditMode()) {
            positiveCount = 4;
            negativeCount = 2;
        }

        // Adds starCount blank stars, which updateStars then fills in.
        for (int i = 0; i < starCount; i++) {
            ImageView star = new ImageView(getContext());
            addView(star);
        }
        updateStars();
    }

    public void setNegativeCount(int negativeCount) {
        this.negativeCount = negativeCount;
        updateStars();
    }

    public void setPositiveCount(int positiveCount) {
        this.positiveCount = positiveCount;
        updateStars();
    }
}

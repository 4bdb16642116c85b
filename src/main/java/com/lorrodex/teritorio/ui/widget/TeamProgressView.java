/*
 * A bar that fills its own height from the bottom up by a fraction, drawn with a nine-patch
 * drawable. Both onSizeChanged and setPercent recompute the drawable's bounds and redraw. onDraw
 * draws nothing until one of them has run.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.lorrodex.teritorio.R;

public class TeamProgressView extends View {

    /**
     * Fraction of the height to fill, expected from 0 to 1. The layout editor preview uses 0.5.
     */
    private float percent;

    private NinePatchDrawable drawable;

    private Rect bounds;

    public TeamProgressView(final Context context) {
        super(context);
        init();
    }

    public TeamProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TeamProgressView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            percent = 0.5f;
        }
        drawable = (NinePatchDrawable) getContext().getDrawable(R.drawable.bg_team_percent);
    }

    // Fills the view from the bottom up to the given fraction of its height.
    private void updateBounds() {
        final int height = getHeight();
        // The top edge is height minus the filled share. For example, height 200 and percent 0.25
        // give top 150, so the bottom 50 px are filled.
        bounds = new Rect(0, (int) ((float)height - (float)height * percent), getWidth(), height);
        drawable.setBounds(bounds);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are null until the first size change or setPercent call, and there is nothing to
        // draw before then.
        if (bounds == null) {
            return;
        }
        drawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
        invalidate();
    }

    public void setPercent(final float percent) {
        this.percent = percent;
        updateBounds();
        invalidate();
    }
}

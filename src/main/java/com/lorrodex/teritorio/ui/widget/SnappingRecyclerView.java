package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal list that settles on the item nearest its centre and reports that item's position
 * whenever it changes, after a layout or when a scroll comes to rest.
 */
public class SnappingRecyclerView extends RecyclerView {
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private SnapListener snapListener;
    private boolean centerEnds;
    private boolean scaleSides;
    private int snappedPosition = NO_POSITION;

    public SnappingRecyclerView(Context context) {
        super(context);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * snap settles scrolling on the centred item; centerEnds pads the list so the first and last
     * items can reach the centre; scaleSides shrinks items the further they are from the centre.
     */
    public void configure(boolean snap, boolean centerEnds, boolean scaleSides) {
        snapHelper.attachToRecyclerView(snap ? this : null);
        this.centerEnds = centerEnds;
        this.scaleSides = scaleSides;
        setClipToPadding(!centerEnds);
        requestLayout();
    }

    public void setSnapListener(SnapListener listener) {
        this.snapListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (centerEnds && getChildCount() > 0) {
            int padding = Math.max(0, (getWidth() - getChildAt(0).getWidth()) / 2);
            if (padding != getPaddingLeft()) {
                // a layout requested from inside a layout is dropped, so the items are laid out
                // again at once inside the new padding
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
                super.onLayout(changed, l, t, r, b);
            }
        }
        scaleChildren();
        if (getScrollState() == SCROLL_STATE_IDLE) {
            reportSnap();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scaleChildren();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            reportSnap();
        }
    }

    private void scaleChildren() {
        if (!scaleSides || getWidth() == 0) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - center) / getWidth();
            float scale = Math.max(0.6f, 1f - distance * 0.5f);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    private void reportSnap() {
        if (getLayoutManager() == null || getAdapter() == null || getAdapter().getItemCount() == 0) {
            return;
        }
        View centred = snapHelper.findSnapView(getLayoutManager());
        int position = centred == null ? NO_POSITION : getChildAdapterPosition(centred);
        if (position != NO_POSITION && position != snappedPosition) {
            snappedPosition = position;
            if (snapListener != null) {
                snapListener.onSnap(position);
            }
        }
    }

    public interface SnapListener {
        void onSnap(int position);
    }
}
